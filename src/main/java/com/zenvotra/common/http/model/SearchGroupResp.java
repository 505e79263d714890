/*
 * Read-only result of a group search: the chat group id and its name.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 群组搜索结果
 *
 */
public class SearchGroupResp implements Serializable {

    /**
     * 群组ID（环信群组ID）
     */
    private String groupId;
    /**
     * 群组名称
     */
    private String groupName;

    /**
     * The chat SDK's group id, the same kind NewGroupActivity passes to ChatActivity under the
     * "userId" key.
     */
    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public String toString() {
        return "SearchGroupResp{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                '}';
    }
}
