// Stand-in for the Easemob chat SDK's EaseMobException (the SDK is not served by any registry):
// the checked error the local chat service throws, carrying one of the EMError codes.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    private int errorCode = -1;

    public EaseMobException() {
    }

    public EaseMobException(String message) {
        super(message);
    }

    public EaseMobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
