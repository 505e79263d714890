/*
 * Holds a group's id and name together with a list of children of any type; the children are read
 * and changed through getChildList, since the list has no setter.
 */
package com.zenvotra.veducloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组容器：一个分组（id、名称）及其子项
 */
public class GroupContainer<T> {
    private int groupId;
    private String groupName;
    /**
     * Never null, so callers can add to it right after construction.
     */
    private List<T> childList = new ArrayList<>();

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<T> getChildList() {
        return childList;
    }

    @Override
    public String toString() {
        // The children are included through the list's toString, so each child's own toString
        // appears in the output.
        return "GroupContainer{" +
                "groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", childList=" + childList +
                '}';
    }
}
