/*
 * Holds version update data as three independent strings with plain getters and setters. Nothing
 * is checked, and each field stays null until it is set.
 */
package com.zenvotra.common.util.update;

import java.io.Serializable;

/**
 * 版本更新信息：下载地址、更新说明和安装包文件名
 */
public class VersionInfo implements Serializable {

    private String downloadUrl;
    private String versionDesc;
    private String versionName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
