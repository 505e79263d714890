// Stand-in for the Easemob chat SDK's EMGroup: a chat group of the local chat service (id, name,
// description, owner, members; public or private; members-only means joining needs the owner's approval).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub an EMGroup is a snapshot built from one REST answer, and later changes on the
 * server do not reach it, so a caller must fetch the group again to see new members.
 */
public class EMGroup {

    private final String groupId;
    private String groupName;
    private String description;
    private String owner;
    private boolean isPublic;
    private boolean membersOnly;
    private boolean allowInvites;
    private int maxUsers;
    private final List<String> members = new ArrayList<String>();

    EMGroup(String groupId, String groupName, String description, String owner, boolean isPublic,
            boolean membersOnly, boolean allowInvites, int maxUsers) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.isPublic = isPublic;
        this.membersOnly = membersOnly;
        this.allowInvites = allowInvites;
        this.maxUsers = maxUsers;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isMembersOnly() {
        return membersOnly;
    }

    public boolean isAllowInvites() {
        return allowInvites;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    /** The owner first, then the others in joining order. */
    public List<String> getMembers() {
        synchronized (LocalChatServer.LOCK) {
            return new ArrayList<String>(members);
        }
    }

    public int getAffiliationsCount() {
        synchronized (LocalChatServer.LOCK) {
            return members.size();
        }
    }

    boolean hasMember(String username) {
        return members.contains(username);
    }

    void addMember(String username) {
        if (!members.contains(username)) {
            members.add(username);
        }
    }

    void removeMember(String username) {
        members.remove(username);
    }
}
