/*
 * Describes one hot recommendation item with a title, intro, date, photo link and content link,
 * all strings. The class is both Serializable and Parcelable. writeToParcel and
 * CREATOR.createFromParcel must write and read the five strings in the same order (title, intro,
 * createDate, photoUrl, contentUrl), or the values land in the wrong fields.
 */
package com.zenvotra.common.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 数据类
 *
 */
public class HotMajorInfo implements Serializable, Parcelable {
    String title;
    String intro;
    String createDate;
    String photoUrl;
    String contentUrl;

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    @Override
    public String toString() {
        return "HotMajorInfo [title=" + title + ", intro=" + intro + ", createDate=" + createDate
                + ", photoUrl=" + photoUrl + ", contentUrl=" + contentUrl + "]";
    }

    @Override
    public int describeContents() {
        // Zero, as the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with createFromParcel; a new field has to be added at the
        // same position in both methods.
        dest.writeString(this.title);
        dest.writeString(this.intro);
        dest.writeString(this.createDate);
        dest.writeString(this.photoUrl);
        dest.writeString(this.contentUrl);
    }

    public static final Parcelable.Creator<HotMajorInfo> CREATOR =
            new Parcelable.Creator<HotMajorInfo>() {
                @Override
                public HotMajorInfo createFromParcel(Parcel source) {
                    // Builds the object with the default constructor and sets the package-private
                    // fields directly, since the class has no setters.
                    HotMajorInfo mInfo = new HotMajorInfo();
                    mInfo.title = source.readString();
                    mInfo.intro = source.readString();
                    mInfo.createDate = source.readString();
                    mInfo.photoUrl = source.readString();
                    mInfo.contentUrl = source.readString();
                    return mInfo;
                }

                @Override
                public HotMajorInfo[] newArray(int size) {
                    return new HotMajorInfo[size];
                }
            };
}
