/*
 * Describes a class by id, name and head count, plus a member list of GroupUserInfo that, unlike
 * the other fields, can be replaced through a setter. Its getters use group-style names such as
 * getGroupId and getPeopleNum over the class fields, so callers read it the same way as
 * GroupSimpleInfo.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class ClassSimpleInfo implements Serializable {
	private String classId;
	private String className;
	private int num;
	private List<GroupUserInfo> groupUserInfo;
	
	public String getGroupId() {
		return classId;
	}
	public String getName() {
		return className;
	}
	public int getPeopleNum() {
		return num;
	}
	public List<GroupUserInfo> getGroupUserInfo() {
		return groupUserInfo;
	}
	public void setGroupUserInfo(List<GroupUserInfo> groupUserInfo) {
		this.groupUserInfo = groupUserInfo;
	}
	/**
	 * Leaves groupUserInfo out, so logging an instance does not print every member.
	 */
	@Override
	public String toString() {
		return "GroupSimpleInfo{" +
				"groupId='" + classId + '\'' +
				", name='" + className + '\'' +
				", peopleNum=" + num +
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
		 * Maps 0 to 女 and any other value, including negative or unexpected codes, to 男.
		 */
		public String getSex() {
			return sex == 0 ? "女" : "男";
		}
		public boolean isLeader() {
			return leader;
		}
		@Override
		public String toString() {
			return "LinkManData{" +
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
