/*
 * Holds one item of an official-document list with getters only. getType turns the int docType
 * into OfficialDocTypeEnum.
 */
package com.zenvotra.common.http.officedoc;

import com.zenvotra.common.enums.OfficialDocTypeEnum;

import java.io.Serializable;

/**
 * Function: 公文列表项. <br/>
 */
public class OfficialDocSimDto implements Serializable {
	private String id;
	private String inDoctitle;
	private String docDate;
	private int docType;
	private int status;

	public String getId() {
		return id;
	}

	public String getInDoctitle() {
		return inDoctitle;
	}

	public String getDocDate() {
		return docDate;
	}

	public OfficialDocTypeEnum getType() {
		// Passes the int straight to OfficialDocTypeEnum.valueOf, with none of the string parsing
		// done in MineApprovalInfoDto.
		return OfficialDocTypeEnum.valueOf(docType);
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		// Prints docType as the raw number under the label type, not as the enum.
		return "OfficialDocSimDto{" +
				"id='" + id + '\'' +
				", inDoctitle='" + inDoctitle + '\'' +
				", docDate='" + docDate + '\'' +
				", status='" + status + '\'' +
				", type=" + docType +
				'}';
	}
}
