/*
 * Holds one class entry with its name, id, count and position, and plugs into FilterData by
 * returning the class name from headerString; getName and getId expose className and classId under
 * shorter names.
 */
package com.zenvotra.common.http.model;

import com.zenvotra.common.bean.FilterData;

import java.io.Serializable;

public class AllClassResp extends FilterData implements Serializable{

	private String className;
	private int num;
	private String classId;
	/**
	 * Only ever set through setPosition; nothing in this class derives it.
	 */
	private int position;

	@Override
	protected String headerString() {
		return className;
	}

	public String getName(){
		return className;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	public int getNum() {
		return num;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getPosition() {
		return position;
	}

	public String getId(){
		return classId;
	}

	@Override
	public String toString() {
		return "TestData [name=" + className + "," + "id=" + classId + "]";
	}

}
