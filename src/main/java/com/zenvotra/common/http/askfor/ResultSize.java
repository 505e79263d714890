/*
 * Read-only holder for five integer counts, each of which stays 0 when not set, since the class
 * has no setters or constructor.
 */
package com.zenvotra.common.http.askfor;

public class ResultSize {
    private int wait;
    private int require;
    private int completed;
    private int usedCount;
    private int noUseCount;

    public int getWait() {
        return wait;
    }

    public int getRequire() {
        return require;
    }

    public int getCompleted() {
        return completed;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public int getNoUseCount() {
        return noUseCount;
    }
}
