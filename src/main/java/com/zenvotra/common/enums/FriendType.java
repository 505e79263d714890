/*
 * Maps relationship codes 1 and 2 to STRANGER and FRIEND through valueOf(int); any other code
 * falls back to STRANGER.
 */
package com.zenvotra.common.enums;

public enum FriendType {
    STRANGER(1), // 陌生人
    FRIEND(2); // 朋友
    private int value = 1;

    private FriendType(int value) {
        this.value = value;
    }

    public static FriendType valueOf(int value) {
        switch (value) {
            case 1:
                return STRANGER;
            case 2:
                return FRIEND;
            default:
                return STRANGER;
        }
    }

    public int value() {
        return this.value;
    }
}
