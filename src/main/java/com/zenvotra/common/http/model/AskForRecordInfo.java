/*
 * Summarizes one leave record for a listing: who asked, their class, the leave type and the final
 * result, with leaveId to identify the record.
 */
package com.zenvotra.common.http.model;

import com.zenvotra.common.enums.AskForLeaveType;
import com.zenvotra.common.enums.AskForResultType;

import java.io.Serializable;

public class AskForRecordInfo implements Serializable{
	private String name;
	private String avatar;
	private String className;
	private int type; // 请假类型
	private String leaveId;
	private int finalResult; // 结果

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * Maps the stored int through AskForLeaveType.valueOf on each call; toString still prints the
	 * raw number.
	 */
	public AskForLeaveType getType() {
		return AskForLeaveType.valueOf(type);
	}

	public String getLeaveId() {
		return leaveId;
	}

	/**
	 * Same conversion as getType, here using AskForResultType.
	 */
	public AskForResultType getFinalResult() {
		return AskForResultType.valueOf(finalResult);
	}

	@Override
	public String toString() {
		return "AskForRecordInfo [name=" + name + ", avatar=" + avatar
				+ ", className=" + className + ", type=" + type + ", leaveId="
				+ leaveId + ", finalResult=" + finalResult + "]";
	}
}
