/*
 * Serializable student entry for filtered lists: it extends FilterData and supplies the student's
 * name as its header text. The only setter is for className.
 */
package com.zenvotra.common.db.bean;

import com.zenvotra.common.bean.FilterData;

import java.io.Serializable;

public class StudentData extends FilterData implements Serializable {

	private String name;
	private String accountId;
	private String photo;
	private String studNo;
	private String className;

	/**
	 * Private, so no other class can call it to create an instance.
	 */
	private StudentData(String name){
		this.name = name;
	}

	@Override
	protected String headerString() {
		return name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the same field as getAccountId, so the account id serves as this record's id.
	 */
	public String getId() {
		return accountId;
	}

	public String getPhoto() {
		return photo;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getStudentNo() {
		return studNo;
	}
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * className is left out of this output, even though it has a getter and setter.
	 */
	@Override
	public String toString() {
		return "StudentData{" +
				"name='" + name + '\'' +
				", accountId='" + accountId + '\'' +
				", photo='" + photo + '\'' +
				", studentNo='" + studNo + '\'' +
				'}';
	}
}
