/*
 * Describes one course in a list: ids, name, photo, view and collection counts, chapter count,
 * score and close time, plus a checked flag that, unlike the rest, can be set. Collection state is
 * offered both as the raw int and as a boolean.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

public class CourseInfoResp implements Serializable {
    private String closeTime;
    private String courseId;
    private int faId;
    private String name;
    private String photo;
    private int viewNum;
    private String object;
    private int isCollection;
    /**
     * Public as well as settable, so code can flip it directly without setChecked; it is not part
     * of toString.
     */
    public boolean isChecked;
    private int collectionNum;
    private String courseTime;
    private int chapterNum;
    private double score;

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }
    public int getIsCollection(){
        return isCollection;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public double getScore() {
        return score;
    }

    public String getObject() {
        return object;
    }

    public String getPhotoUrl() {
        return photo;
    }

    public int getView() {
        return viewNum;
    }

    public int getFaId() {
        return faId;
    }

    public int getCollectionNum() {
        return collectionNum;
    }

    /**
     * True only when isCollection equals 1, the same rule CourseDetailResp.IsCollection uses;
     * getIsCollection returns the raw number.
     */
    public boolean isCollectioned(){return 1==isCollection;}

    /**
     * Labels photo as photoUrl and viewNum as view to match the getters, and omits isChecked,
     * courseTime, chapterNum and score.
     */
    @Override
    public String toString() {
        return "CourseInfoResp{" +
                "closeTime='" + closeTime + '\'' +
                ", courseId=" + courseId +
                ", faId=" + faId +
                ", name='" + name + '\'' +
                ", photoUrl='" + photo + '\'' +
                ", view=" + viewNum +
                ", object='" + object + '\'' +
                ", isCollection=" + isCollection +
                ", collectionNum=" + collectionNum +
                '}';
    }
}
