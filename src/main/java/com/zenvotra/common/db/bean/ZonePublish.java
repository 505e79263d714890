/*
 * Table-mapped entity for the "ZonePublish" table, in which each field is bound through @Column to
 * a column of the same name and id is the @Id key. Plain setters and getters read and write the
 * fields without checks. toString prints all fifteen fields.
 */
package com.zenvotra.common.db.bean;

import java.io.Serializable;

import library.xutils.db.db.annotation.Column;
import library.xutils.db.db.annotation.Id;
import library.xutils.db.db.annotation.Table;

@Table(name="ZonePublish")
public class ZonePublish implements Serializable{


	/**
	 * Primary key column; as an int it is 0 until set.
	 */
	@Id
	@Column(column = "id")
	private int id;

	@Column(column = "imgLoadNum") private int imgLoadNum;// 展示图片个数
	@Column(column = "zoneContent") private String zoneContent;// 内容
	@Column(column = "name") private String name;// 昵称
	@Column(column = "photo") private String photo;// 头像
	@Column(column = "time") private String time;// 发表时间
	@Column(column = "comeFrom") private String comeFrom;// 发表地点
	/**
	 * Stored as a plain int; this class places no range on it.
	 */
	@Column(column = "postStatus") private int postStatus;// 上传进度
	/**
	 * Both image fields are kept as single strings, one column each, rather than as lists.
	 */
	@Column(column = "imgLocations") private String imgLocations;// 图片地址
	@Column(column = "imgKeys") private String imgKeys;// 图片上传记录
	/**
	 * Boxed Integer, unlike the other int fields, so it can hold null as well as a number, and
	 * getAnonymous may return null.
	 */
	@Column(column = "anonymous") private Integer anonymous;// 匿名
	/**
	 * The like and comment counts are plain ints that start at 0 and are changed only through
	 * their setters.
	 */
	@Column(column = "zan") private int zan;// 赞
	@Column(column = "comment") private int comment;// 评论
	@Column(column = "type") private int type;// 类型
	@Column(column = "sex") private int sex;// 性别

	public void setId(int id) {
		this.id = id;
	}

	public void setImgLoadNum(int imgLoadNum) {
		this.imgLoadNum = imgLoadNum;
	}

	public void setZoneContent(String zoneContent) {
		this.zoneContent = zoneContent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	public void setPostStatus(int postStatus) {
		this.postStatus = postStatus;
	}

	public void setImgLocations(String imgLocations) {
		this.imgLocations = imgLocations;
	}

	/**
	 * This setter and getSex sit apart from the other fields but use the same sex column as
	 * declared above.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setImgKeys(String imgKeys) {
		this.imgKeys = imgKeys;
	}

	public void setAnonymous(Integer anonymous) {
		this.anonymous = anonymous;
	}

	public void setZan(int zan) {
		this.zan = zan;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public void setType(int type) {
		this.type = type;
	}


	public int getId() {
		return id;
	}

	public int getImgLoadNum() {
		return imgLoadNum;
	}

	public String getZoneContent() {
		return zoneContent;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public int getSex() {
		return sex;
	}

	public String getTime() {
		return time;
	}

	public String getComeFrom() {
		return comeFrom;
	}

	public int getPostStatus() {
		return postStatus;
	}

	public String getImgLocations() {
		return imgLocations;
	}

	public String getImgKeys() {
		return imgKeys;
	}

	public Integer getAnonymous() {
		return anonymous;
	}

	public int getZan() {
		return zan;
	}

	public int getComment() {
		return comment;
	}

	public int getType() {
		return type;
	}

	/**
	 * Strings are wrapped in single quotes and numbers are printed bare, so a null string shows as
	 * 'null' and a null anonymous shows as null.
	 */
	@Override
	public String toString() {
		return "ZonePublish{" +
				"id=" + id +
				", imgLoadNum=" + imgLoadNum +
				", zoneContent='" + zoneContent + '\'' +
				", name='" + name + '\'' +
				", photo='" + photo + '\'' +
				", time='" + time + '\'' +
				", comeFrom='" + comeFrom + '\'' +
				", postStatus=" + postStatus +
				", imgLocations='" + imgLocations + '\'' +
				", imgKeys='" + imgKeys + '\'' +
				", anonymous=" + anonymous +
				", zan=" + zan +
				", comment=" + comment +
				", type=" + type +
				", sex=" + sex +
				'}';
	}
}
