package com.zenvotra.common.db.bean;

import java.io.Serializable;

/**
 * A class the teacher is in, for classroom roll call (teachers/{accountId}/classes).
 */
public class ReferClassRoomData implements Serializable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "ReferClassRoomData{id='" + id + "', name='" + name + "'}";
	}
}
