/*
 * Serializable room entry for filtered lists: it extends FilterData and supplies the room number
 * as its header text, along with an id, a patrol flag, a class name and a major.
 */
package com.zenvotra.common.db.bean;

import com.zenvotra.common.bean.FilterData;

import java.io.Serializable;

public class DormsData extends FilterData implements Serializable {

	private boolean patrol;
	private String no;
	private String id;
	private String className;
	private String major;

	/**
	 * Only no is set here; id and patrol are set through their setters, while className and major
	 * have no setter in this class.
	 */
	public DormsData(String no) {
		this.no = no;
	}
	/**
	 * FilterData receives the room number as the header string, so changing no through setNo also
	 * changes the header.
	 */
	@Override
	protected String headerString(){
		return no;
	}
	public String getClassName() {
		return className;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getId() {
		return id;
	}

	public String getMajor() {
		return major;
	}

	public String getNo() {
		return no;
	}

	public boolean isPatrol() {
		return patrol;
	}

	public void setPatrol(boolean patrol) {
		this.patrol = patrol;
	}

	@Override
	public String toString() {
		return "DormsData [className=" + className + ", id=" + id + ", major=" + major
				+ ", no=" + no + ", patrol=" + patrol + "]";
	}


}
