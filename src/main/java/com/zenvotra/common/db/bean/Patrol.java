/*
 * Pairs a room id with a patrol flag; with no setters, a plainly constructed instance reports
 * false and null.
 */
package com.zenvotra.common.db.bean;

public class Patrol {
	private boolean patrol;
	private String roomId;
	
	public boolean isPatrol() {
		return patrol;
	}
	public String getRoomId() {
		return roomId;
	}
	@Override
	public String toString() {
		return "Patrol{patrol=" + patrol + ", roomId='" + roomId + "'}";
	}
	
	
	
}
