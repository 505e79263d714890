/*
 * Holds a week label, a boolean status and an array of time strings, all read through getters.
 */
package com.zenvotra.common.http.officedoc;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Function: 课时列表数据管理时间. <br/>
 */
public class CurrentTime implements Serializable {
	private String week;
	private boolean status;
	private String[] timeArr;
	public String getWeek() {
		return week;
	}
	
	public boolean isStatus() {
		return status;
	}

	/**
	 * Returns the stored array itself, so a caller that writes into it changes this object.
	 */
	public String[] getTimeArr() {
		return timeArr;
	}

	@Override
	public String toString() {
		// Arrays.toString lists the array's elements, or prints null when timeArr is unset.
		return "CurrentTime{" +
				"week='" + week + '\'' +
				", status=" + status +
				", timeArr=" + Arrays.toString(timeArr) +
				'}';
	}
}
