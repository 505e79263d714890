/*
 * Getter-only detail record of fourteen fields, all printed by toString. The field trName is read
 * through getTrainRoom and labelled trainRoom in toString, so callers see that name while Java
 * serialization keeps the field name trName. status and section stay as raw ints, and flag is read
 * through isFlag.
 */
package com.zenvotra.common.http.trainroom;

import java.io.Serializable;
import java.util.Arrays;

public class TrainingRoomDetail implements Serializable {
    private String applyName;
    private String deptName;
    private String jobNumber;
    private String className;
    private String trName;
    private String content;
    private String response;
    private String date;
    private String photo;
    /**
     * Stored and returned as one array reference. toString prints it with Arrays.toString, which
     * gives "null" instead of failing when the field is unset.
     */
    private int[] section;
    /**
     * Raw int with no conversion to an enum, unlike the status getter in DeReReleaseDto.
     */
    private int status;
    private String remark;
    private String time;
    /**
     * Read through isFlag, the usual boolean getter form; it is false when unassigned.
     */
    private boolean flag;

    public String getApplyName() {
        return applyName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public String getClassName() {
        return className;
    }

    public String getTrainRoom() {
        return trName;
    }

    public String getContent() {
        return content;
    }

    public String getResponse() {
        return response;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }

    public int[] getSection() {
        return section;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public String toString() {
        return "TrainingRoomDetail{" +
                "applyName='" + applyName + '\'' +
                ", deptName='" + deptName + '\'' +
                ", jobNumber='" + jobNumber + '\'' +
                ", className='" + className + '\'' +
                ", trainRoom='" + trName + '\'' +
                ", content='" + content + '\'' +
                ", response='" + response + '\'' +
                ", date='" + date + '\'' +
                ", photo='" + photo + '\'' +
                ", section=" + Arrays.toString(section) +
                ", status=" + status +
                ", remark='" + remark + '\'' +
                ", time='" + time + '\'' +
                ", flag=" + flag +
                '}';
    }
}
