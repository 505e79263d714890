/*
 * Models one approval node: the approving user, their department, the advice given, when it was
 * handled and its level, plus the attachments and cc entries tied to it. The status is kept as an
 * int and turned into ApprovalResultEnum when read, and CcDto likewise turns its int read state
 * into a boolean. The nested DpAttachment is the only type here with setters, so it can be built
 * for OfficialDocApprovalReasonReq as well as read from a node.
 */
package com.zenvotra.common.http.officedoc;

import com.zenvotra.common.enums.ApprovalResultEnum;

import java.io.Serializable;
import java.util.List;

/**
 * Function: 审批节点. <br/>
 */
public class DpNode implements Serializable {
	private String nodeId;
	/**
	 * Raw int code. Only getStatus converts it to the enum; toString prints the number.
	 */
	private int status;
	private String approvalUserId;
	private String approvalUserName;
	private String belongDept;
	private String advice;
	private String handleDate;
	/**
	 * Kept as an int and returned unchanged. Unlike CcDto's read state, it has no boolean view.
	 */
	private int isUpdate;
	/**
	 * Both lists are null when unset, and their getters return them as they are, so callers need a
	 * null check before iterating.
	 */
	private List<DpAttachment> attachment;
	private List<CcDto> cc;
	private int level;

	public String getNodeId() {
		return nodeId;
	}

	/**
	 * Looks the code up through an int overload of ApprovalResultEnum.valueOf, not Java's by-name
	 * valueOf, so callers get the enum instead of the number.
	 */
	public ApprovalResultEnum getStatus() {
		return ApprovalResultEnum.valueOf(status);
	}

	public String getApprovalUserId() {
		return approvalUserId;
	}

	public String getApprovalUserName() {
		return approvalUserName;
	}

	public String getBelongDept() {
		return belongDept;
	}

	public String getAdvice() {
		return advice;
	}

	public String getHandleDate() {
		return handleDate;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public List<DpAttachment> getAttachment() {
		return attachment;
	}

	public List<CcDto> getCc() {
		return cc;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public String toString() {
		return "DpNode{" +
				"nodeId='" + nodeId + '\'' +
				", status=" + status +
				", approvalUserId='" + approvalUserId + '\'' +
				", approvalUserName='" + approvalUserName + '\'' +
				", belongDept='" + belongDept + '\'' +
				", advice='" + advice + '\'' +
				", handleDate='" + handleDate + '\'' +
				", isUpdate=" + isUpdate +
				", attachment=" + attachment +
				", cc=" + cc +
				", level=" + level +
				'}';
	}

	/**
	 * One cc entry, holding an id, a name, an avatar and an int read state.
	 */
	public static class CcDto implements Serializable {
		private String ccId;
		private String ccName;
		private String ccAvatar;
		private int readStatus;

		public String getCcId() {
			return ccId;
		}

		public String getCcName() {
			return ccName;
		}

		public String getCcAvatar() {
			return ccAvatar;
		}

		/**
		 * True only when readStatus is exactly 1; 0, 2 or an unset field all read as false.
		 */
		public boolean isReadStatus() {
			return readStatus == 1;
		}

		@Override
		public String toString() {
			return "CcDto{" +
					"ccId='" + ccId + '\'' +
					", ccName='" + ccName + '\'' +
					", ccAvatar='" + ccAvatar + '\'' +
					", readStatus=" + readStatus +
					'}';
		}
	}

	/**
	 * Attachment description with both getters and setters, so code can fill one in before sending
	 * it. OfficialDocApprovalReasonReq holds a list of this type.
	 */
	public static class DpAttachment implements Serializable {
		private String attachermentName;
		private String attachermentSizeName;

		public String getAttachermentSizeName() {
			return attachermentSizeName;
		}

		public void setAttachermentSizeName(String attachermentSizeName) {
			this.attachermentSizeName = attachermentSizeName;
		}

		/**
		 * Int type code with no mapping in this class; it reads 0 when unset.
		 */
		private int attachermentType;
		private String attachermentUrl;
		private String attachermentSize;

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

		public void setAttachermentSize(String attachermentSize) {
			this.attachermentSize = attachermentSize;
		}

		public void setAttachermentName(String attachermentName) {
			this.attachermentName = attachermentName;
		}

		public void setAttachermentType(int attachermentType) {
			this.attachermentType = attachermentType;
		}

		public void setAttachermentUrl(String attachermentUrl) {
			this.attachermentUrl = attachermentUrl;
		}

		@Override
		public String toString() {
			return "DpAttachment{" +
					"attachermentName='" + attachermentName + '\'' +
					", attachermentType='" + attachermentType + '\'' +
					", attachermentUrl='" + attachermentUrl + '\'' +
					", attachermentSize='" + attachermentSize + '\'' +
					'}';
		}
	}

}
