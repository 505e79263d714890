/*
 * Mutable list item with post fields, String counters, permission flags and a list of zoneImages,
 * all read and written through getters and setters. isNewZone and isAddFail are plain flags that
 * callers set with setNewZone and setAddFail and read back with the same-named boolean getters.
 * zoneImages is a static nested class holding per-image data, including its own timelineId, zanNum
 * and touchZan plus an isDownLoad flag. toString covers eighteen fields and leaves out anonymous,
 * isNewZone, isAddFail and imId.
 */
package com.zenvotra.common.http.zone;

import java.io.Serializable;
import java.util.List;

/**
 * 校圈列表
 */

public class ZoneSchoolList implements Serializable {
    private String avatar;// 头像
    private String comeFrom;
    private String content;// 内容
    /**
     * An int rather than a boolean; the class only stores and returns it, so what each value means
     * is decided by callers.
     */
    private int hot;// 是否热门
    /**
     * Changed through setTouchZan. Nothing here keeps it in step with zanNum, so a caller that
     * flips it updates the count separately with setZanNum.
     */
    private boolean touchZan; // 点赞
    /**
     * The list reference is stored and returned as is, so edits made through getImages reach this
     * object. It stays null if setImages is never called.
     */
    private List<zoneImages> images; //图片列表
    private String nickname;// 昵称
    private String postTime;//时间
    private int sex;
    private String timelineId;
    /**
     * An int like hot, stored without any range check.
     */
    private int top;// 置顶
    private int type;
    private String userId;
    /**
     * All three counters are Strings. Updating one means parsing it, changing the number and
     * formatting it back, for example "9" becomes "10", then passing the result to the matching
     * setter.
     */
    private String commentNum;// 评论数
    private String viewNum;// 浏览量
    private String zanNum;// 点赞数
    private boolean canComment;//可评论
    private boolean canZan;//可点赞
    /**
     * Has a setter and isAnonymous, but toString does not print it.
     */
    private boolean anonymous; //是否为匿名
    /**
     * Defaults to false and changes only through setNewZone.
     */
    private boolean isNewZone; //是否为校圈新鲜事中最新的一条
    /**
     * Like isNewZone, a boolean that defaults to false, changes through setAddFail and is left out
     * of toString.
     */
    private boolean isAddFail; //添加校圈失败
    /**
     * The only field here with a getter and no setter. Nothing in the class assigns it, so it
     * holds null unless filled from outside.
     */
    private String imId;

    /**
     * Because the field itself starts with "is", the accessors are isNewZone and setNewZone,
     * without a second "is".
     */
    public boolean isNewZone() {
        return isNewZone;
    }

    public String getImId() {
        return imId;
    }

    public boolean isAddFail() {
        return isAddFail;
    }

    public void setNewZone(boolean newZone) {
        isNewZone = newZone;
    }

    public void setAddFail(boolean addFail) {
        isAddFail = addFail;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }


    /**
     * Stores the passed list itself; this method makes no copy.
     */
    public void setImages(List<zoneImages> images) {
        this.images = images;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public void setCanZan(boolean canZan) {
        this.canZan = canZan;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getComeFrom() {
        return comeFrom;
    }



    public String getContent() {
        return content;
    }



    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public int getHot() {
        return hot;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the same list object that setImages stored.
     */
    public List<zoneImages> getImages() {
        return images;
    }

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public boolean isTouchZan() {
        return touchZan;
    }

    public void setTouchZan(boolean touchZan) {
        this.touchZan = touchZan;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getPostTime() {
        return postTime;
    }

    public int getSex() {
        return sex;
    }

    public String getTimelineId() {
        return timelineId;
    }

    public int getTop() {
        return top;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getViewNum() {
        return viewNum;
    }

    public String getZanNum() {
        return zanNum;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public boolean isCanZan() {
        return canZan;
    }

    @Override
    public String toString() {
        // Prints images through the list's own toString, which for standard collections calls
        // zoneImages.toString on each element.
        return "ZoneSchoolList{" +
                "avatar='" + avatar + '\'' +
                ", comeFrom='" + comeFrom + '\'' +
                ", content='" + content + '\'' +
                ", hot=" + hot +
                ", touchZan=" + touchZan +
                ", images=" + images +
                ", nickname='" + nickname + '\'' +
                ", postTime='" + postTime + '\'' +
                ", sex=" + sex +
                ", timelineId='" + timelineId + '\'' +
                ", top=" + top +
                ", type=" + type +
                ", userId='" + userId + '\'' +
                ", commentNum='" + commentNum + '\'' +
                ", viewNum='" + viewNum + '\'' +
                ", zanNum='" + zanNum + '\'' +
                ", canComment=" + canComment +
                ", canZan=" + canZan +
                '}';
    }

    /**
     * Static, so an image holds no reference to an enclosing ZoneSchoolList and can be built or
     * serialized on its own. The lowercase class name is used as declared.
     */
    public static class zoneImages implements Serializable {
        private String baseUrl;
        private String id;
        /**
         * Read through getMediaType, so the getter name differs from the field name.
         */
        private String mimeType;
        private String resId;
        /**
         * An int position; this class does not sort the images list by it, so ordering is left to
         * callers.
         */
        private int sort;
        private String thumbnailUrl;
        private String timelineId;
        /**
         * A per-image counter with its own touchZan, separate from the post-level zanNum and
         * touchZan. Setting one does not change the other.
         */
        private String zanNum; //点赞数
        private boolean touchZan; //是否点赞
        /**
         * Defaults to false and changes only through setDownLoad; toString includes it.
         */
        private boolean isDownLoad; //是否加载了

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getId() {
            return id;
        }

        public String getMediaType() {
            return mimeType;
        }

        /**
         * Among the image URLs only thumbnailUrl has a setter, while baseUrl is read-only.
         */
        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public int getSort() {
            return sort;
        }

        public void setTouchZan(boolean touchZan) {
            this.touchZan = touchZan;
        }

        public void setDownLoad(boolean downLoad) {
            isDownLoad = downLoad;
        }

        public boolean isDownLoad() {
            return isDownLoad;
        }

        public void setZanNum(String zanNum) {
            this.zanNum = zanNum;
        }

        public String getResId() {
            return resId;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getTimelineId() {
            return timelineId;
        }

        public String getZanNum() {
            return zanNum;
        }

        public boolean isTouchZan() {
            return touchZan;
        }

        @Override
        public String toString() {
            return "zoneImages{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", id='" + id + '\'' +
                    ", mimeType='" + mimeType + '\'' +
                    ", resId='" + resId + '\'' +
                    ", sort=" + sort +
                    ", thumbnailUrl='" + thumbnailUrl + '\'' +
                    ", timelineId='" + timelineId + '\'' +
                    ", zanNum='" + zanNum + '\'' +
                    ", touchZan=" + touchZan +
                    ", isDownLoad=" + isDownLoad +
                    '}';
        }
    }
}
