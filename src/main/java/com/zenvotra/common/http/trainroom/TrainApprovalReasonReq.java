package com.zenvotra.common.http.trainroom;

import java.io.Serializable;

/**
 * Write-only request body of a training room keeper's confirmation: remark, type (1 yes, 2 no)
 * and optional uploaded image paths (left null when there are none).
 */
public class TrainApprovalReasonReq implements Serializable {
    private String remark;
    private int type;
    private String[] images;

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setImages(String[] images) {
        this.images = images;
    }
}
