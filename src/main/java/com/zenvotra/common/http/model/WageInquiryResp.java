/*
 * Holds one person's wage inquiry result: name, photo, department, job number and a list of
 * title/value rows. The getters return fields unchanged, but two use names that differ from their
 * fields: getJobName returns jobNumber and getWagesDeatal returns wagesDetail. toString follows
 * the getter names in its labels.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * Function: 工资查询bean. <br/>
 */
public class WageInquiryResp implements Serializable {
	private String name;
	private String photo;
	private String deptName;
	private String jobNumber;
	private List<WagesDeatal> wagesDetail;

	

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getJobName() {
		return jobNumber;
	}
	
	
	@Override
	public String toString() {
		return "WageInquiryResp{" +
				"name='" + name + '\'' +
				", photo='" + photo + '\'' +
				", deptName='" + deptName + '\'' +
				", jobName='" + jobNumber + '\'' +
				", wagesDeatal=" + wagesDetail +
				'}';
	}
	public List<WagesDeatal> getWagesDeatal() {
		return wagesDetail;
	}

	/**
	 * One row of wage detail as a title and its value. Both are strings, so any amount is kept as
	 * text.
	 */
	public static class WagesDeatal implements Serializable {

		private String title;
		private String value;

		public String getTitle() {
			return title;
		}

		public String getValue() {
			return value;
		}


	}
}
