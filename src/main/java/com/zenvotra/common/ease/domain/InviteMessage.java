/*
 * Plain data holder for one friend or group-join request as stored by the invite DAO; groupId and
 * groupName are set for group requests, and status records who acted and how.
 */
package com.zenvotra.common.ease.domain;

/**
 * 好友申请 / 入群申请消息
 */
public class InviteMessage {
	/**
	 * Database row id, filled in by the DAO after saving and used to target updates.
	 */
	private int id;
	/** 申请人的IM账号 */
	private String from;
	private long time;
	private String reason;
	private InviteMesageStatus status;
	/** 入群申请时的群id和群名称 */
	private String groupId;
	private String groupName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Stored by ordinal, so inserting or reordering constants would change how already saved rows
	 * decode.
	 */
	public enum InviteMesageStatus {
		/** 对方申请加我为好友 */
		BEINVITEED,
		/** 对方拒绝了我的申请 */
		BEREFUSED,
		/** 对方同意了我的申请 */
		BEAGREED,
		/** 对方申请加入我的群 */
		BEAPPLYED,
		/** 我同意了对方的申请 */
		AGREED,
		/** 我拒绝了对方的申请 */
		REFUSED
	}
}
