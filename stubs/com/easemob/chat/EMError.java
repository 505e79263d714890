// Stand-in for the Easemob chat SDK's error codes, as the local chat service uses them.
// GROUP_NOT_EXIST is the code the app tests for (PublicGroupsSeachActivity).
package com.easemob.chat;

public class EMError {
    public static final int GENERAL_ERROR = -1;
    public static final int UNABLE_CONNECT_TO_SERVER = -1001;
    public static final int USER_NOT_LOGIN = -1002;
    public static final int INVALID_USER_NAME = -1003;
    public static final int NO_PERMISSION = -1004;
    public static final int USER_ALREADY_EXISTS = -1015;
    public static final int GROUP_NOT_EXIST = -1017;
    public static final int GROUP_MEMBERS_ONLY = -1018;
    public static final int USER_IN_BLACKLIST = -1019;
}
