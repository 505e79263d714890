/*
 * Holds one int count read through getCount; unlike most classes here it does not implement
 * Serializable.
 */
package com.zenvotra.common.http.zone;

/**
 * 校圈未读消息个数
 */

public class ZoneCount {
    private int count;

    public int getCount() {
        return count;
    }
}
