/*
 * Holds the fields of one push message: an action, title, URL, id, query type and numeric type.
 * Two getters are named differently from their fields: getKEY_LEAVE_ID returns KEY_ID, and
 * getKEY_LEAVE_TYPE returns KEY_QUERY_TYPE.
 */
package com.zenvotra.common.http.model;

/**
 * 消息返回数据
 *
 */
public class PushResp {

    /**
     * @param action     消息动作
     * @param KEY_TITLE
     * @param KEY_URL
     * @param KEY_ID
     * @param KEY_TYPE
     */
    private String action;
    private String KEY_TITLE;
    private String KEY_URL;
    private String KEY_ID;
    private String KEY_QUERY_TYPE;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int KEY_TYPE;

    public String getAction() {
        return action;
    }

    public String getKEY_TITLE() {
        return KEY_TITLE;
    }

    public String getKEY_URL() {
        return KEY_URL;
    }

    public String getKEY_LEAVE_ID() {
        return KEY_ID;
    }

    public String getKEY_LEAVE_TYPE() {
        return KEY_QUERY_TYPE;
    }

    /**
     * 请假消息类型
     */
    public int getKEY_TYPE() {
        return KEY_TYPE;
    }

    @Override
    public String toString() {
        // Wraps KEY_TYPE in quotes even though it is an int, as in KEY_TYPE='3'.
        return "PushResp{" +
                "action='" + action + '\'' +
                ", KEY_TITLE='" + KEY_TITLE + '\'' +
                ", KEY_URL='" + KEY_URL + '\'' +
                ", KEY_ID='" + KEY_ID + '\'' +
                ", KEY_QUERY_TYPE='" + KEY_QUERY_TYPE + '\'' +
                ", KEY_TYPE='" + KEY_TYPE + '\'' +
                '}';
    }
}
