package com.zenvotra.common.db.bean;

import java.io.Serializable;

import library.xutils.db.db.annotation.Column;
import library.xutils.db.db.annotation.Id;
import library.xutils.db.db.annotation.Table;

/**
 * A local contact, keyed by IM id (userName), so saveOrUpdate refreshes a contact already stored
 * instead of adding a second row. Lets other screens resolve nick, avatar and mobile offline.
 */
@Table(name="Contacts")
public class Contacts implements Serializable {

	@Id
	@Column(column = "userName") private String userName;// 环信ID
	@Column(column = "nick") private String nick;// 昵称
	@Column(column = "avatar") private String avatar;// 头像
	@Column(column = "mobile") private String mobile;// 手机号

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public String toString() {
		return "Contacts{userName='" + userName + "', nick='" + nick + "', avatar='" + avatar
				+ "', mobile='" + mobile + "'}";
	}
}
