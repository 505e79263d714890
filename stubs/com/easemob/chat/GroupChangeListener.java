// Stand-in for the Easemob chat SDK's group listener: join applications to a members-only group and
// their answers, delivered to the logged-in user (or when that user next logs in).
package com.easemob.chat;

public interface GroupChangeListener {
    void onApplicationReceived(String groupId, String groupName, String applicant, String reason);

    void onApplicationAccept(String groupId, String groupName, String accepter);

    void onApplicationDeclined(String groupId, String groupName, String decliner, String reason);
}
