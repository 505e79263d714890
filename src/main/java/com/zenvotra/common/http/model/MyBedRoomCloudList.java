/*
 * Wraps a list of DormsData. isEmpty returns true when the list is null or has no elements, so
 * callers can skip getInfos in that case.
 */
package com.zenvotra.common.http.model;

import com.zenvotra.common.db.bean.DormsData;

import java.io.Serializable;
import java.util.List;

/**
 * 宿舍信息云列表返回数据
 */
public class MyBedRoomCloudList implements Serializable {

    private List<DormsData> mInfos;

    public List<DormsData> getInfos() {
        return mInfos;
    }

    public void setInfos(List<DormsData> mInfos) {
        this.mInfos = mInfos;
    }

    public boolean isEmpty() {
        return mInfos == null || mInfos.isEmpty();
    }
}
