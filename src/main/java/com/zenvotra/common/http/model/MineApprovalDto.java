/*
 * Holds one approval item with a name, a type and a count.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 我的审批
 *
 */

public class MineApprovalDto implements Serializable {
    private String name;
    private String type;
    /**
     * The count is held as a String, not a number, so any arithmetic needs a parse first.
     */
    private String requireCount;

    public String getType() {
        return type;
    }

    public String getRequireCount() {
        return requireCount;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "MineApprovalDto{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", requireCount='" + requireCount + '\'' +
                '}';
    }
}
