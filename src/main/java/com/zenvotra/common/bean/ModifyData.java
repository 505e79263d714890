/*
 * Carries the new mobile and photo values, plus flags telling which of them was set.
 */
package com.zenvotra.common.bean;

/**
 * 待提交的个人信息修改：手机号和头像；setter记录该项是否被修改过
 */
public class ModifyData {

    public String mobile;
    public String photo;
    /**
     * Flags start false and only the setters raise them. Nothing here clears them, and writing the
     * public fields directly leaves them unchanged.
     */
    private boolean mobileChanged;
    private boolean photoChanged;

    public void setMobile(String mobile) {
        this.mobile = mobile;
        this.mobileChanged = true;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
        this.photoChanged = true;
    }

    public boolean isMobileChanged() {
        return mobileChanged;
    }

    public boolean isPhotoChanged() {
        return photoChanged;
    }
}
