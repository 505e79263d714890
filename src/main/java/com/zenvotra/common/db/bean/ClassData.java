package com.zenvotra.common.db.bean;

import java.io.Serializable;

/**
 * A class the teacher leads (teachers/{accountId}/classes). Passed between screens as a
 * Serializable list.
 */
public class ClassData implements Serializable {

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
		return "ClassData{id='" + id + "', name='" + name + "'}";
	}
}
