/*
 * Holds the result of a login: token, account type, id, IM id, name, photo, a list of schools and
 * push settings. All fields are read-only from outside. The nested SchoolInfo and Push types carry
 * the school and push parts. LoginResp.SchoolInfo is a different type from the top-level
 * SchoolInfo in this package, which keeps schoolId as a String rather than an int.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 数据类
 *
 */
public class LoginResp implements Serializable {

    /**
     * @param accessToken  登录token
     * @param accountType  账号类型
     * @param accountId    账号id
     * @param accountName  账号名称
     * @param accountPhoto 用户头像
     * @param schoolInfo   学校信息
     */
    private String accessToken;
    private String accountType;
    private String accountId;
    /**
     * IM account id, kept separately from accountId.
     */
    private String imId;
    private String accountName;
    private String accountPhoto;
    /**
     * A list, so one login can carry several schools; null if never set.
     */
    private List<SchoolInfo> schoolInfo;

    /**
     * Push settings; null if never set.
     */
    private Push push;

    public List<SchoolInfo> getSchoolInfo() {
        return schoolInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountPhoto() {
        return accountPhoto;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getImId() {
        return imId;
    }

    public Push getPush() {
        return push;
    }

    @Override
    public String toString() {
        return "LoginResp{" +
                "accessToken='" + accessToken + '\'' +
                ", accountType='" + accountType + '\'' +
                ", accountId='" + accountId + '\'' +
                ", imId='" + imId + '\'' +
                ", accountName='" + accountName + '\'' +
                ", accountPhoto='" + accountPhoto + '\'' +
                ", schoolInfo=" + schoolInfo +
                ", push=" + push +
                '}';
    }


    /**
     * 学校信息
     *
     */

    public static class SchoolInfo implements Serializable {
        /**
         * A primitive, so it reads 0 when never set.
         */
        private int schoolId;
        private String schoolName;
        private String imDomain;
        private String schoolLogo;

        public int getSchoolId() {
            return schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getSchoolLogo() {
            return schoolLogo;
        }

        public String getImDomain() {
            return imDomain;
        }

        @Override
        public String toString() {
            return "SchoolInfo{" +
                    "schoolId=" + schoolId +
                    ", schoolName='" + schoolName + '\'' +
                    ", imDomain='" + imDomain + '\'' +
                    ", schoolLogo='" + schoolLogo + '\'' +
                    '}';
        }
    }

    /**
     * Holds a push group list, an alias and an alias type, returned as stored; no field is checked
     * or converted.
     */
    public static class Push implements Serializable {
        private List<String> group;
        private String alias;
        /**
         * Spelled alisType, and its getter keeps the same spelling.
         */
        private String alisType;

        public List<String> getGroup() {
            return group;
        }

        public String getAlias() {
            return alias;
        }

        public String getAlisType() {
            return alisType;
        }

        @Override
        public String toString() {
            return "Push{" +
                    "group=" + group +
                    ", alias='" + alias + '\'' +
                    ", alisType='" + alisType + '\'' +
                    '}';
        }
    }

}
