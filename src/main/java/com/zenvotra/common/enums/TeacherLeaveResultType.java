/*
 * Holds the state of a teacher's leave request as int codes 0 to 5, read with valueOf(int) and
 * written with value(). Each constant decodes back to itself from its own code.
 */
package com.zenvotra.common.enums;

public enum  TeacherLeaveResultType {

    //未知
    UNKNOW(0),
    //正在处理中
    HANDLING(1),
    //流程结束
    COMPLETED(2),
    //拒绝
    REFUSE(3),
    //撤销
    REVOKE(4),
    //超时
    TIMEOUT(5);


    private int value = 0;

    //===================================================================================

    /**
     * 构造函数
     */
    TeacherLeaveResultType(final int value) {
        this.value = value;
    }

    //===================================================================================

    /**
     * 转换
     *
     * @param value 值
     * @return TeacherLeaveResultType
     */
    public static TeacherLeaveResultType valueOf(final int value) {
        // Codes outside 0 to 5 map to UNKNOW, so for example 6 reads the same as an unset request.
        switch(value) {
            case 0: return UNKNOW;
            case 1: return HANDLING;
            case 2: return COMPLETED;
            case 3: return REFUSE;
            case 4: return REVOKE;
            case 5: return TIMEOUT;
            default: return UNKNOW;
        }
    }

    /**
     *
     * @return int
     */
    public int value() {
        return this.value;
    }



}
