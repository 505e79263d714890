/*
 * Holds one category with its id, name, an int column type and the CourseInfoResp entries it
 * contains; it exposes only getters, and toString includes the full course list.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class Categories implements Serializable{
	private String categoryId;
	private String name;
	private List<CourseInfoResp> courseList;
	private int columnType;
	public String getCategoryId() {
		return categoryId;
	}
	public List<CourseInfoResp> getCourseList() {
		return courseList;
	}

	public String getName() {
		return name;
	}

	public int getColumnType() {
		return columnType;
	}
	@Override
	public String toString() {
		return "Categories{" +
				"categoryId='" + categoryId + '\'' +
				", name='" + name + '\'' +
				", courseList=" + courseList +
				", columnType=" + columnType +
				'}';
	}
}
