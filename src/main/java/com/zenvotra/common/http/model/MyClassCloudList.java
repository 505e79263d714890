/*
 * Wraps a list of AllClassResp; setInfos replaces the list, and isEmpty treats null and an empty
 * list alike.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 班级信息云列表返回数据
 *
 */
public class MyClassCloudList implements Serializable {

    private List<AllClassResp> mInfos;

    public List<AllClassResp> getInfos() {
        return mInfos;
    }

    public void setInfos(List<AllClassResp> mInfos) {
        this.mInfos = mInfos;
    }

    public boolean isEmpty() {
        return mInfos == null || mInfos.isEmpty();
    }
}
