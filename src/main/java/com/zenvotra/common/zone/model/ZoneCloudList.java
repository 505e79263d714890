/*
 * Serializable holder for a list of ZoneSchoolList entries, whose isEmpty check treats a list that
 * was never set the same as an empty one.
 */
package com.zenvotra.common.zone.model;

import com.zenvotra.common.http.zone.ZoneSchoolList;

import java.io.Serializable;
import java.util.List;

public class ZoneCloudList implements Serializable{

	private List<ZoneSchoolList> lists;

	public List<ZoneSchoolList> getLists() {
		return lists;
	}

	public void setLists(List<ZoneSchoolList> lists) {
		this.lists = lists;
	}
	
	public boolean isEmpty(){
		return ((lists == null) || lists.isEmpty());
	}
	
}
