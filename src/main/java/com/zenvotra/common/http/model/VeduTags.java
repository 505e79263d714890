package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * Holds a tag's name and int id with getters only. An unset tagId reads 0, and toString prints
 * both fields.
 */
public class VeduTags implements Serializable {
    private String name;
    private int tagId;

    public String getName() {
        return name;
    }

    public int getTagId() {
        return tagId;
    }

	@Override
	public String toString() {
		return "VeduRanks{" +
				"name='" + name + '\'' +
				", tagId=" + tagId +
				'}';
	}
}
