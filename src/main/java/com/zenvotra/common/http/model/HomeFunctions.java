/*
 * Holds the home screen module data: an AppLatestInfo for the newest app release, and a list of
 * HomeFunction entries paired with a digest string. isHomeFuncEmpty treats the data as unusable
 * when either the digest or the module list is missing, so callers can check one method before
 * they read the modules. HomeFunction entries compare by code alone, ignoring case, so list
 * lookups such as contains or indexOf match an entry whatever its other fields hold. showHint and
 * hasTop are the only HomeFunction fields with setters, so only they can change after the data is
 * read.
 */
package com.zenvotra.common.http.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 数据类
 *
 */
public class HomeFunctions implements Serializable {

    /**
     * Release details, returned as stored; null if never set.
     */
    private AppLatestInfo appLatestInfo;

    public AppLatestInfo getAppLatestInfo() {
        return appLatestInfo;
    }

    public static class AppLatestInfo implements Serializable {
        private String latestVersion;
        private String updateURL;
        /**
         * A primitive, so it reads false when never set.
         */
        private boolean forceUpdate;
        private String promptMessage;
        private String moduleMessage;

        public String getLatestVersion() {
            return latestVersion;
        }

        public String getUpdateURL() {
            return updateURL;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public String getPromptMessage() {
            return promptMessage;
        }

        public String getModuleMessage() {
            return moduleMessage;
        }

        @Override
        public String toString() {
            return "AppLatestInfo{" +
                    "latestVersion='" + latestVersion + '\'' +
                    ", updateURL='" + updateURL + '\'' +
                    ", forceUpdate=" + forceUpdate +
                    ", promptMessage='" + promptMessage + '\'' +
                    ", moduleMessage='" + moduleMessage + '\'' +
                    '}';
        }
    }

    /**
     * Equality uses only code; name, icon, the link fields, version and both flags play no part.
     */
    public static class HomeFunction implements Serializable {
        private String name;
        private String icon;
        private String code;
        private String linkType;
        private String linkTarget;
        private boolean showHint;
        private boolean hasTop;
        private String version;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getCode() {
            return code;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getLinkTarget() {
            return linkTarget;
        }

        public boolean isShowHint() {
            return showHint;
        }

        public void setShowHint(boolean showHint) {
            this.showHint = showHint;
        }

        public boolean isHasTop() {
            return hasTop;
        }

        public void setHasTop(boolean hasTop) {
            this.hasTop = hasTop;
        }

        public String getVersion() {
            return version;
        }

        /**
         * Compares code with equalsIgnoreCase, so entries with codes "Mail" and "MAIL" are equal;
         * any object that is not a HomeFunction, including null, gives false. The receiver's code
         * has to be non-null for the call to complete.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof HomeFunction) {
                return this.code.equalsIgnoreCase(((HomeFunction) o).getCode());
            }
            return false;
        }

        @Override
        public String toString() {
            return "HomeFunction{" +
                    "name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", code='" + code + '\'' +
                    ", linkType='" + linkType + '\'' +
                    ", linkTarget='" + linkTarget + '\'' +
                    ", showHint=" + showHint +
                    ", hasTop=" + hasTop +
                    ", version='" + version + '\'' +
                    '}';
        }
    }

    /**
     * The digest returned by getVersion; a null or empty value makes isHomeFuncEmpty return true.
     */
    private String modulesDigest;
    /**
     * 首页顶部所有模块列表
     */
    private List<HomeFunction> modules;

    /**
     * 首页模块数据是否为空
     */
    public boolean isHomeFuncEmpty() {
        // True if either check holds. A digest of "" with three modules gives true, and a digest
        // of "a1" with an empty list also gives true; only a non-empty digest with at least one
        // module gives false.
        return (isVersionEmpty() || isModulesEmpty());
    }

    /**
     * 首页模块版号是否异常
     */
    private boolean isVersionEmpty() {
        return TextUtils.isEmpty(modulesDigest);
    }

    /**
     * 首页模块数据是否为空
     */
    private boolean isModulesEmpty() {
        // A null list and an empty list count alike.
        return (modules == null || modules.isEmpty());
    }

    public List<HomeFunction> getModules() {
        return modules;
    }

    /**
     * Replaces the list reference and leaves the digest as it was.
     */
    public void setModules(List<HomeFunction> modules) {
        this.modules = modules;
    }

    /**
     * Returns modulesDigest, not the version of any single module; HomeFunction has its own
     * getVersion.
     */
    public String getVersion() {
        return modulesDigest;
    }
}
