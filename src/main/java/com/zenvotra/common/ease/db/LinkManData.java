/*
 * Holds one contact's name, phone, IM id, photo, account id, group, class, sex code and role flags
 * as a serializable FilterData entry. Only the private constructor sets a field here (the name),
 * and headerString hands that name back to FilterData.
 */
package com.zenvotra.common.ease.db;

import com.zenvotra.common.bean.FilterData;

import java.io.Serializable;

public class LinkManData extends FilterData implements Serializable {
	private String name;
	private String phone;
	private String imId;
	private String photo;
	private String accountId;
	private String groupName;
	private String className;
	/**
	 * Integer sex code: getSex reads 0 as "女" and every other value as "男".
	 */
	private int sex;
	private boolean headTeacher;
	private boolean leader;

	/**
	 * Private, so no other class can call it directly; it stores only the name.
	 */
	private LinkManData(String name) {
		this.name = name;
	}

	/**
	 * Supplies the name as the string FilterData requests through headerString.
	 */
	@Override
	protected String headerString() {
		return name;
	}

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
	 * Turns the code into a label: 0 gives "女", while 1, 2 or -1 all give "男".
	 */
	public String getSex() {
		return sex == 0 ? "女" : "男";
	}

	public boolean isHeadTeacher() {
		return headTeacher;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getClassName() {
		return className;
	}

	public boolean isLeader() {
		return leader;
	}

	/**
	 * Prints the raw sex integer rather than the label from getSex.
	 */
	@Override
	public String toString() {
		return "LinkManData{" + "name='" + name + '\'' + ", phone='" + phone + '\'' + ", imId='" + imId + '\''
				+ ", photo='" + photo + '\'' + ", accountId='" + accountId + '\'' + ", groupName='" + groupName + '\''
				+ ", className='" + className + '\'' + ", sex=" + sex + ", headTeacher=" + headTeacher + ", leader="
				+ leader + '}';
	}
}
