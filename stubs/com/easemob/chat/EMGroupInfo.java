// Stand-in for the Easemob chat SDK's EMGroupInfo: the id and name of a group, as a search result
// passed between screens.
package com.easemob.chat;

import java.io.Serializable;

public class EMGroupInfo implements Serializable {

    private final String groupId;
    private final String groupName;

    public EMGroupInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
