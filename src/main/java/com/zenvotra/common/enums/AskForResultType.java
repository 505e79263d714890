/*
 * Maps result codes 1–10 to constants through valueOf(int), and any other code to UNKNOW. This
 * type has no label method, so callers work with the constant or its number.
 */
package com.zenvotra.common.enums;

public enum AskForResultType {
    UNKNOW(0), // 未知
    HANDLING(1), // 处理中
    COMPLETED(2), // 已完成
    REFUSE(3), // 已拒绝
    REVOKE(4), // 已撤销
    TIMEOUT(5),/**超时 **/
    GO_OUT(6),
    NO_GO_OUT(7),
    NO_BACK(8),
    COME_BACK(9),
    LATE_C0ME(10);

    private int value = 0;

    private AskForResultType(int value) {
        this.value = value;
    }

    /**
     * Each case returns the constant whose declared number equals the code; for example,
     * valueOf(10) gives LATE_C0ME.
     */
    public static AskForResultType valueOf(int value) {
        switch (value) {
            case 1:
                return HANDLING;
            case 2:
                return COMPLETED;
            case 3:
                return REFUSE;
            case 4:
                return REVOKE;
            case 5:
                return TIMEOUT;
            case 6:
                return GO_OUT;
            case 7:
                return NO_GO_OUT;
            case 8:
                return NO_BACK;
            case 9:
                return COME_BACK;
            case 10:
                return LATE_C0ME;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return this.value;
    }
}
