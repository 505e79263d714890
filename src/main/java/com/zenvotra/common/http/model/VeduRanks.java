/*
 * Read-only sort option: the label shown to the user and its numeric rankId.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 云教排序方式
 */
public class VeduRanks implements Serializable {
    private String name;
    private int rankId;

    public String getName() {
        return name;
    }

    public int getRankId() {
        return rankId;
    }

    @Override
    public String toString() {
        return "VeduRanks{" +
                "name='" + name + '\'' +
                ", rankId=" + rankId +
                '}';
    }
}
