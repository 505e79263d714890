/*
 * Holds one class slot of the week: a date string, an int slot number and a course name, each with
 * a getter and a setter.
 */
package com.zenvotra.common.http.officedoc;

import java.io.Serializable;

/**
 * Function: 本周课表的每节时间. <br/>
 */
public class WeeksPlan implements Serializable {
	
	//日期
	private String date;
	//课时数
	private int index;
	//课程名
	private String className;

	public String getDate() {
		return date;
	}

	/**
	 * Primitive int, so a slot number that was never set reads 0.
	 */
	public int getIndex() {
		return index;
	}

	public String getClassName() {
		return className;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public String toString() {
		// Prints index inside quotes even though it is an int, for example index='3'.
		return "WeeksPlan{" +
				"date='" + date + '\'' +
				", index='" + index + '\'' +
				", className='" + className + '\'' +
				'}';
	}
}
