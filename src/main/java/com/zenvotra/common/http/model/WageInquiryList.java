/*
 * Holds one entry of a wage list: a wagesId and a title, both strings with getters only. toString
 * prints them in quotes.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

public class WageInquiryList implements Serializable {
	private String wagesId;
	private String title;
	public String getWagesId() {
		return wagesId;
	}
	public String getTitle() {
		return title;
	}
	
	@Override
	public String toString() {
		return "WageInquiryList{" +
				"wagesId='" + wagesId + '\'' +
				", title='" + title + '\'' +
				'}';
	}
	
}
