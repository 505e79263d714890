package com.zenvotra.common.http.officedoc;

import java.io.Serializable;
import java.util.List;

/**
 * Builds the body of an approval action: advice text, an int result, lists of Long ids for next
 * and cc, and attachments. The class declares setters only, so callers fill it in and nothing here
 * reads the values back. Attachments reuse DpNode.DpAttachment, the attachment type that has
 * setters.
 */
public class OfficialDocApprovalReasonReq implements Serializable {
    private String advice;
    private int result;
    private List<Long> next;
    private List<Long> cc;
    private List<DpNode.DpAttachment> attachment;

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setNext(List<Long> next) {
        this.next = next;
    }

    public void setCc(List<Long> cc) {
        this.cc = cc;
    }

    public void setAttachment(List<DpNode.DpAttachment> attachment) {
        this.attachment = attachment;
    }
}
