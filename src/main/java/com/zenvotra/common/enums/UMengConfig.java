/*
 * Holds six fixed string values, one app key and one push value for each of the teacher, student
 * and parent apps. value() is the only accessor, and nothing looks a constant up by its string.
 */
package com.zenvotra.common.enums;

public enum UMengConfig {

    //教师AppKey
    APP_KEY_TEACHER("YOUR_UMENG_APP_KEY_TEACHER"),
    //学生AppKey
    APP_KEY_STUDENT("YOUR_UMENG_APP_KEY_STUDENT"),
    //家长AppKey
    APP_KEY_PARENT("YOUR_UMENG_APP_KEY_PARENT"),
    //教师PUSH
    APP_PUSH_TEACHER("YOUR_UMENG_PUSH_SECRET"),
    //学生PUSH
    APP_PUSH_STUDENT("YOUR_UMENG_PUSH_SECRET"),
    //家长PUSH
    APP_PUSH_PARENT("YOUR_UMENG_PUSH_SECRET");

    private String value;

    //===================================================================================

    /**
     * 构造函数
     */
    UMengConfig(final String value) {
        // Each constant keeps the string given in its declaration, and no method changes it
        // afterwards.
        this.value = value;
    }

    //===================================================================================

    /**
     *
     * @return String
     */
    public String value() {
        return this.value;
    }
}
