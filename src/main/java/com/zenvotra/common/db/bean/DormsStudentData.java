/*
 * Holds four lists of strings grouped as absence, leave, late and leave early, plus a lessonNo. No
 * constructor or setter assigns any field, so a plainly constructed instance returns null from
 * every getter.
 */
package com.zenvotra.common.db.bean;

import java.util.List;

public class DormsStudentData {
	private List<String> absence;
	private List<String> leave;
	private List<String> late;
	private List<String> leaveEarly;
	private String lessonNo;
	

	/**
	 * @return the absence
	 */
	public List<String> getAbsence() {
		return absence;
	}


	/**
	 * @return the leave
	 */
	public List<String> getLeave() {
		return leave;
	}


	/**
	 * @return the late
	 */
	public List<String> getLate() {
		return late;
	}


	/**
	 * @return the leaveEarly
	 */
	public List<String> getLeaveEarly() {
		return leaveEarly;
	}


	/**
	 * @return the lessonNo
	 */
	public String getLessonNo() {
		return lessonNo;
	}


	/**
	 * Lists are printed through their own toString; only lessonNo is wrapped in single quotes.
	 */
	@Override
	public String toString() {
		return "DormsStudentData{" +
				"absence=" + absence +
				", leave=" + leave +
				", late=" + late +
				", leaveEarly=" + leaveEarly +
				", lessonNo='" + lessonNo + '\'' +
				'}';
	}
}
