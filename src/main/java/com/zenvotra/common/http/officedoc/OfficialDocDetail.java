/*
 * Holds the full detail of one official document: initiator, numbering, incoming-document fields,
 * remarks, status, attachments and approval nodes. The getters return fields unchanged except
 * getType, which turns the int docType into OfficialDocTypeEnum. Approval steps arrive as a nested
 * list of DpNode. Attachments use this class's own DpAttachment, which, unlike
 * DpNode.DpAttachment, has no setters.
 */
package com.zenvotra.common.http.officedoc;

import com.zenvotra.common.enums.OfficialDocTypeEnum;

import java.io.Serializable;
import java.util.List;

/**
 * Function: 公文详情. <br/>
 */
public class OfficialDocDetail implements Serializable {
	private String id;
	private String initiatorName;
	//发起人id
	private String initiatorId;
	private String avatar;
	//所属单位
	private String belongDept;
	//文号
	private String num;
	//收件人
	private String assigneeName;
	//文档类型
	private int docType;
	//收文文号
	private String receiveDocNo;
	//收文时间
	private String assigneeDate;
	//来文单位
	private String inDocOrg;
	//来文文号
	private String inDocNo;
	//抄送
	private String copies;
	//来文标题
	private String inDoctitle;
	//内容提要
	private String contentDigest;
	//备注
	private String remark;
	/**
	 * Raw int status with no enum mapping here, unlike DpNode.getStatus; it reads 0 when unset.
	 */
	private int status;
	//附件
	private List<DpAttachment> attachments;
 	/**
 	 * Int count returned unchanged. Nothing in this class checks it against the size of
 	 * approvalNodes.
 	 */
 	private int totalLevel;
	/**
	 * An outer list of inner DpNode lists, kept in the order received. It may be null, and
	 * getApprovalNodes returns it directly.
	 */
	private List<List<DpNode>> approvalNodes;

	public String getId() {
		return id;
	}
	
	public String getInitiatorName() {
		return initiatorName;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public List<List<DpNode>> getApprovalNodes() {
		return approvalNodes;
	}
	
	public String getBelongDept() {
		return belongDept;
	}
	
	public String getAssigneeName() {
		return assigneeName;
	}

	/**
	 * Boxes the int code with Integer.valueOf before the lookup, so unlike
	 * MineApprovalInfoDto.getType there is no string parsing here that could fail.
	 */
	public OfficialDocTypeEnum getType() {
		return OfficialDocTypeEnum.valueOf(Integer.valueOf(docType));
	}
	
	public int getStatus() {
		return status;
	}


	public String getNum() {
		return num;
	}
	
	public String getInitiatorId() {
		return initiatorId;
	}
	
	public String getReceiveDocNo() {
		return receiveDocNo;
	}
	
	
	public String getAssigneeDate() {
		return assigneeDate;
	}
	
	public String getInDocOrg() {
		return inDocOrg;
	}
	
	
	public String getInDocNo() {
		return inDocNo;
	}
	
	
	public String getCopies() {
		return copies;
	}
	
	
	public String getInDoctitle() {
		return inDoctitle;
	}
	
	
	public String getContentDigest() {
		return contentDigest;
	}
	
	
	public String getRemark() {
		return remark;
	}


	/**
	 * Returns the attachments field. The getter name and the toString label are singular, while
	 * the field name is plural.
	 */
	public List<DpAttachment> getAttachment() {
		return attachments;
	}
	
	
	public int getTotalLevel() {
		return totalLevel;
	}

	@Override
	public String toString() {
		// Prints attachments under the label attachment, and prints each inner DpNode list through
		// its own toString.
		return "OfficialDocDetail{" +
				"id='" + id + '\'' +
				", initiatorName='" + initiatorName + '\'' +
				", initiatorId='" + initiatorId + '\'' +
				", avatar='" + avatar + '\'' +
				", belongDept='" + belongDept + '\'' +
				", num='" + num + '\'' +
				", assigneeName='" + assigneeName + '\'' +
				", docType=" + docType +
				", receiveDocNo='" + receiveDocNo + '\'' +
				", assigneeDate='" + assigneeDate + '\'' +
				", inDocOrg='" + inDocOrg + '\'' +
				", inDocNo='" + inDocNo + '\'' +
				", copies='" + copies + '\'' +
				", inDoctitle='" + inDoctitle + '\'' +
				", contentDigest='" + contentDigest + '\'' +
				", remark='" + remark + '\'' +
				", status=" + status +
				", attachment=" + attachments +
				", totalLevel=" + totalLevel +
				", approvalNodes=" + approvalNodes +
				'}';
	}

	/**
	 * Has the same five attachment fields as DpNode.DpAttachment but is read-only. The two are
	 * separate types, so a list of these cannot be passed where DpNode.DpAttachment is expected,
	 * such as OfficialDocApprovalReasonReq.setAttachment.
	 */
	public static class DpAttachment implements Serializable {
		private String attachermentName;
		private int attachermentType;
		private String attachermentUrl;
		private String attachermentSize;
		private String attachermentSizeName;

		public String getAttachermentName() {
			return attachermentName;
		}

		public int getAttachermentType() {
			return attachermentType;
		}

		public String getAttachermentUrl() {
			return attachermentUrl;
		}

		public String getAttachermentSize() {
			return attachermentSize;
		}

		public String getAttachermentSizeName() {
			return attachermentSizeName;
		}

		@Override
		public String toString() {
			return "DpAttachment{" +
					"attachermentName='" + attachermentName + '\'' +
					", attachermentType='" + attachermentType + '\'' +
					", attachermentUrl='" + attachermentUrl + '\'' +
					", attachermentSize='" + attachermentSize + '\''  +
					'}';
		}
	}
}
