/*
 * Holds one row of an approval list with getters only. The document type arrives as a String and
 * is turned into OfficialDocTypeEnum when read through getType.
 */
package com.zenvotra.common.http.officedoc;

import com.zenvotra.common.enums.OfficialDocTypeEnum;

import java.io.Serializable;

/**
 * Function: 我的审批列表项. <br/>
 */
public class MineApprovalInfoDto implements Serializable {
	private String id;
	private String initiatorName;
	private String avatar;
	private String belongDept;
	//文单类型
	private String docType;
	private String title;
	private String createDate;
	//审批状态
	private int status;

	public String getId() {
		return id;
	}
	
	public String getInitiatorName() {
		return initiatorName;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getBelongDept() {
		return belongDept;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getCreateDate() {
		return createDate;
	}

	/**
	 * Parses docType with Integer.valueOf before the enum lookup, so "3" becomes 3. A null or
	 * non-numeric value such as "abc" throws NumberFormatException.
	 */
	public OfficialDocTypeEnum getType() {
		return OfficialDocTypeEnum.valueOf(Integer.valueOf(docType));
	}



	@Override
	public String toString() {
		return "MineApprovalInfoDto{" +
				"id='" + id + '\'' +
				", initiatorName='" + initiatorName + '\'' +
				", avatar='" + avatar + '\'' +
				", belongDept='" + belongDept + '\'' +
				", docType='" + docType + '\'' +
				", title='" + title + '\'' +
				", createDate='" + createDate + '\'' +
				", status=" + status +
				'}';
	}
}
