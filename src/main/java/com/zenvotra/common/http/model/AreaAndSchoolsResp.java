/*
 * Groups the schools of one area, each Schools entry pairing a name with a school id.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class AreaAndSchoolsResp implements Serializable{
	private String areaName;
	/**
	 * No setter assigns this list, so it stays null unless filled from outside the class; toString
	 * then prints null.
	 */
	private List<Schools> schools;
	public String getAreaName() {
		return areaName;
	}
	public List<Schools> getSchools() {
		return schools;
	}

	@Override
	public String toString() {
		return "AreaAndSchoolsResp{" +
				"areaName='" + areaName + '\'' +
				", schools=" + schools +
				'}';
	}

	public static class Schools implements Serializable {
		private String name;
		private String schoolId;
		public String getName() {
			return name;
		}
		public String getSchoolId() {
			return schoolId;
		}

		@Override
		public String toString() {
			return "Schools{" +
					"name='" + name + '\'' +
					", schoolId='" + schoolId + '\'' +
					'}';
		}
	}
}
