/*
 * Carries one course's detail: id, name, intro, chapter count text, whether it is collected, its
 * chapters as CourseInfoChapter entries and a ListResp of recommended CourseInfoResp items. Only
 * the chapter download flag can be changed after creation; every other field is read through
 * getters.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class CourseDetailResp implements Serializable {
    private String courseId;
    private List<CourseInfoChapter> chapterList;
    private String name;
    /**
     * Held as a String, unlike CourseInfoResp.chapterNum which is an int.
     */
    private String chapterNum;
    private String intro;
    /**
     * Stored as an int flag; IsCollection treats only the value 1 as true, so 0, 2 or any other
     * number reads as not collected.
     */
    private int isCollection;
    private ListResp<CourseInfoResp> recommend;

    public String getChapterNum() {
        return chapterNum;
    }

    /**
     * Returns the list itself, so changes a caller makes through it, such as setAddToDown on an
     * entry, show in this object.
     */
    public List<CourseInfoChapter> getCourseChapterList() {
        return chapterList;
    }

    public String getCourseId() {
        return courseId;
    }

    public ListResp<CourseInfoResp> getCourseRecommend() {
        return recommend;
    }

    public boolean IsCollection() {
        return isCollection == 1;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CourseDetailResp{" +
                "courseId='" + courseId + '\'' +
                ", name='" + name + '\'' +
                ", chapterNum='" + chapterNum + '\'' +
                ", intro='" + intro + '\'' +
                ", isCollection=" + isCollection +
                ", chapterList=" + chapterList +
                ", recommend=" + recommend +
                '}';
    }

    public static class CourseInfoChapter implements Serializable {
        /**
         * The only field of these classes with a setter, toggled by setAddToDown; without that
         * call it stays false.
         */
        private boolean isAddToDown;
        private String name;
        private String time;
        private String url;
        private String size;
        private String resolution;

        public String getName() {
            return name;
        }

        public String getResolution() {
            return resolution;
        }

        public String getSize() {
            return size;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }

        public boolean isAddToDown() {
            return isAddToDown;
        }

        public void setAddToDown(boolean isAddToDown) {
            this.isAddToDown = isAddToDown;
        }

        @Override
        public String toString() {
            return "CourseInfoChapter{" +
                    "isAddToDown=" + isAddToDown +
                    ", name='" + name + '\'' +
                    ", time='" + time + '\'' +
                    ", url='" + url + '\'' +
                    ", size='" + size + '\'' +
                    ", resolution='" + resolution + '\'' +
                    '}';
        }
    }
}
