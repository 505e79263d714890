/*
 * Describes one carousel item with a title, a date, image and content links, and a type stored as
 * an int.
 */
package com.zenvotra.common.http.model;

import com.zenvotra.common.enums.CarouselType;

import java.io.Serializable;

public class CarsouselInfo implements Serializable {
	String id;
	String title;
	String createDate;
	String photoUrl;
	String contentUrl;
	int type;
	
	public String getId() {
		return id;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public CarouselType getType() {
		return CarouselType.valueOf(type);
	}
	/**
	 * Chains getType and the enum's parse, so the string depends on whatever CarouselType.valueOf
	 * returns for the stored int.
	 */
	public String parseType(){
		return getType().parse();
	}
	public String getTitle() {
		return title;
	}
	@Override
	public String toString() {
		return "CarsouselInfo{" +
				"contentUrl='" + contentUrl + '\'' +
				", id='" + id + '\'' +
				", createDate='" + createDate + '\'' +
				", photoUrl='" + photoUrl + '\'' +
				", type=" + type +
				", title='" + title + '\'' +
				'}';
	}
}
