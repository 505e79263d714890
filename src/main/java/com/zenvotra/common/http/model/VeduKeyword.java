/*
 * Holds one keyword and its id as strings with getters only. toString prints both in quotes.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * Function: 检查系统的关键字. <br/>
 */
public class VeduKeyword implements Serializable {
	private String id;
	private String keyword;
	public String getId() {
		return id;
	}
	public String getKeyword() {
		return keyword;
	}
	
	@Override
	public String toString() {
		return "VeduKeyword{" +
				"id='" + id + '\'' +
				", keyword='" + keyword + '\'' +
				'}';
	}
}
