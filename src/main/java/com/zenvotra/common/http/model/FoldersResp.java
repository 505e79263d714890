/*
 * Describes one entry with ids, directory, name, size, type, a shared flag and a thumbnail, and
 * can travel both as a Serializable and as an Android Parcelable. Setters cover every field but
 * shareObjectId, which is filled only when read back from a Parcel or from outside the class.
 * writeToParcel and CREATOR.createFromParcel must walk the fields in the same order, since a
 * Parcel is read back by position, not by name.
 */
package com.zenvotra.common.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FoldersResp implements Serializable,Parcelable {

    private String createDate;
    private String objectId;
    private String shareObjectId;
    private String dir;
    private String name;
    private int size;
    private int type;
    private boolean shared;
    private String thumbnail;

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getShareObjctId() {
        return shareObjectId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public void setShared(boolean isShared) {
        shared = isShared;
    }

    public boolean isShared() {
        return shared;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return "FoldersResp{" +
                "createDate='" + createDate + '\'' +
                ", objectId='" + objectId + '\'' +
                ", shareObjctId='" + shareObjectId + '\'' +
                ", dir='" + dir + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", type=" + type +
                ", shared=" + shared +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor that needs flagging.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(shareObjectId);
        dest.writeString(createDate);
        dest.writeString(dir);
        dest.writeString(name);
        dest.writeInt(size);
        dest.writeInt(type);
        // Encodes the boolean as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (shared?1:0));
        dest.writeString(thumbnail);
    }

    public static final Creator<FoldersResp> CREATOR = new Creator<FoldersResp>() {
        @Override
        public FoldersResp createFromParcel(Parcel source) {
            // Builds an empty instance and assigns the private fields directly, which works
            // because this anonymous class sits inside FoldersResp; shareObjectId is set here even
            // though no setter exists for it.
            FoldersResp mFolder = new FoldersResp();
            mFolder.objectId = source.readString();
            mFolder.shareObjectId = source.readString();
            mFolder.createDate = source.readString();
            mFolder.dir = source.readString();
            mFolder.name = source.readString();
            mFolder.size = source.readInt();
            mFolder.type = source.readInt();
            mFolder.shared = source.readByte()!=0;
            mFolder.thumbnail = source.readString();
            return mFolder;
        }

        @Override
        public FoldersResp[] newArray(int size) {
            // Only allocates the array; every slot starts null.
            return new FoldersResp[size];
        }
    };
}
