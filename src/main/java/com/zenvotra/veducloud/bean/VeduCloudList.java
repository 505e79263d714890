/*
 * Serializable holder for a list of carousel ads and a list of categories, with emptiness checks
 * that treat null as empty.
 */
package com.zenvotra.veducloud.bean;

import com.zenvotra.common.http.model.CarsouselInfo;
import com.zenvotra.common.http.model.Categories;

import java.io.Serializable;
import java.util.List;

public class VeduCloudList implements Serializable {
    private List<CarsouselInfo> mAdverInfos;
    private List<Categories> mCategories;

    public List<CarsouselInfo> getAdverInfos() {
        return mAdverInfos;
    }

    public void setAdverInfos(List<CarsouselInfo> mAdverInfos) {
        this.mAdverInfos = mAdverInfos;
    }

    /**
     * True when the ad list was never set, was set to null, or has no items.
     */
    public boolean isAdverEmpty() {
        return null == mAdverInfos || mAdverInfos.isEmpty();
    }

    public List<Categories> getCategories() {
        return mCategories;
    }

    public void setCategories(List<Categories> mCategories) {
        this.mCategories = mCategories;
    }

    public boolean isCategoryEmpty() {
        return null == mCategories || mCategories.isEmpty();
    }
}
