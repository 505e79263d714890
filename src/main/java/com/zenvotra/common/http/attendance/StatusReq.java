package com.zenvotra.common.http.attendance;

import java.io.Serializable;

/**
 * Write-only request body that sets an attendance record's status.
 */
public class StatusReq implements Serializable {
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
