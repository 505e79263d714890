/*
 * Describes a group by id, name and head count, with a member list of GroupUserInfo that can be
 * replaced through a setter. Each member carries contact and account details, a sex code shown as
 * text, a leader flag and a readStatus flag. Leader, readStatus, accountId, name and photo can be
 * changed after creation, while phone, imId and sex cannot.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class GroupSimpleInfo implements Serializable {
	private String groupId;
	private String name;
	private int peopleNum;
	private List<GroupUserInfo> groupUserInfo;
	
	public String getGroupId() {
		return groupId;
	}
	public String getName() {
		return name;
	}
	public int getPeopleNum() {
		return peopleNum;
	}
	public List<GroupUserInfo> getGroupUserInfo() {
		return groupUserInfo;
	}
	public void setGroupUserInfo(List<GroupUserInfo> groupUserInfo) {
		this.groupUserInfo = groupUserInfo;
	}
	/**
	 * Leaves out groupUserInfo, so the member list is never printed.
	 */
	@Override
	public String toString() {
		return "GroupSimpleInfo{" +
				"groupId='" + groupId + '\'' +
				", name='" + name + '\'' +
				", peopleNum=" + peopleNum +
				'}';
	}

	public static class GroupUserInfo implements Serializable {

		private String name;
		private String phone;
		private String imId;
		private String photo;
		private String accountId;
		private int sex;
		private boolean leader;
		private boolean readStatus;

		public String getName() {
			return name;
		}
		public String getPhone() {
			return phone;
		}
		public String getImId() {
			return imId;
		}
		public String getPhoto() {
			return photo;
		}
		public String getAccountId() {
			return accountId;
		}
		/**
		 * Maps 0 to 女 and every other code to 男, so an unset sex field reads as 女.
		 */
		public String getSex() {
			return sex == 0 ? "女" : "男";
		}
		public boolean isLeader() {
			return leader;
		}

		public boolean isReadStatus() {
			return readStatus;
		}

		public void setReadStatus(boolean readStatus) {
			this.readStatus = readStatus;
		}

		public void setLeader(boolean leader) {
			this.leader = leader;
		}

		public void setAccountId(String accountId) {
			this.accountId = accountId;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		@Override
		public String toString() {
			// Omits readStatus, so two members that differ only in that flag print the same.
			return "GroupUserInfo{" +
					"name='" + name + '\'' +
					", phone='" + phone + '\'' +
					", imId='" + imId + '\'' +
					", photo='" + photo + '\'' +
					", accountId='" + accountId + '\'' +
					", sex=" + sex +
					", leader=" + leader +
					'}';
		}



	}
}
