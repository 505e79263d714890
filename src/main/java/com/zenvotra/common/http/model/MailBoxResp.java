/*
 * Holds one mailbox entry with its id, title, sender name, date, content, a response flag and a
 * list of replies. getId returns mailId. Each reply is a nested Responses object holding the
 * replier's avatar, name, date and text. All values are read-only and returned as stored.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 信箱列表返回数据
 *
 */
public class MailBoxResp implements Serializable {

    /**
     * @param mailId       邮件唯一标识id
     * @param title        邮件标题
     * @param name         名称
     * @param date         邮件发布日期
     * @param content      邮件内容
     * @param responseFlag 回复状态
     * @param responses    回复列表
     */
    private String mailId;
    private String title;
    private String name;
    private String date;
    private String content;
    /**
     * A primitive int, so it reads 0 when never set; the values it can take are not defined here.
     */
    private int responseFlag;
    /**
     * Null when never set; the class has no empty check, so callers test for null themselves.
     */
    private List<Responses> responses;

    /**
     * Named getId, but returns mailId.
     */
    public String getId() {
        return mailId;
    }

    public List<Responses> getResponses() {
        return responses;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getResponseFlag() {
        return responseFlag;
    }

    @Override
    public String toString() {
        // Prints the reply list through each element's Responses.toString.
        return "MailBoxResp{" +
                "mailId='" + mailId + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", date='" + date + '\'' +
                ", content='" + content + '\'' +
                ", responseFlag=" + responseFlag +
                ", responses=" + responses +
                '}';
    }

    /**
     * 回复
     *
     */

    public static class Responses implements Serializable {
        /**
         * @param responserAvatar 回复者头像
         * @param responserName   回复者名称
         * @param responseDate    回复日期
         * @param response        回复内容
         */
        private String responserAvatar;
        private String responserName;
        private String responseDate;
        private String response;

        public String getResponserAvatar() {
            return responserAvatar;
        }

        public String getResponserName() {
            return responserName;
        }

        public String getResponseDate() {
            return responseDate;
        }

        public String getResponse() {
            return response;
        }

        @Override
        public String toString() {
            return "Responses{" +
                    "responserAvatar='" + responserAvatar + '\'' +
                    ", responserName='" + responserName + '\'' +
                    ", responseDate='" + responseDate + '\'' +
                    ", response='" + response + '\'' +
                    '}';
        }
    }

}
