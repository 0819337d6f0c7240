/*
 * Holds one image or video's metadata as a mutable Parcelable record, filled either through
 * setters or through the nested Builder. writeToParcel and the Parcel constructor must stay in
 * lockstep: the same eleven values in the same order, with the media type sent as its enum
 * ordinal. CREATOR is what Android uses to rebuild an instance from a Parcel.
 */
package com.alvilia.ubabe.core.mediapicker.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.alvilia.ubabe.core.picker.constants.MediaType;

/**
 * 单个媒体实体
 */

public class MediaInfo implements Parcelable {

    /**
     * 图片或视频的路径，包含Uri
     */
    private String path;
    /**
     * 图片或者视频的名称
     */
    private String name;
    /**
     * 媒体类型
     */
    private MediaType mediaType;

    /**
     * 缩略图的路径
     */
    private String thumbnailPath;
    /**
     * 图片或者视频所在文件夹路径
     */
    private String folder;

    /**
     * 图片或者视频所在文件夹的名称
     */
    private String albumName;

    /**
     * 文件大小
     */
    private long size;
    /**
     * 视频时长
     */
    private long duration;
    /**
     * 修改时间
     */
    private long dateModified;

    /**
     * 文件类型
     */
    private String mimeType;

    /**
     * 图片或视频的介绍
     */
    private String description;

    /**
     * Leaves every String and mediaType null and every long 0 until they are set; writeToParcel
     * needs mediaType set first.
     */
    public MediaInfo() {
    }


    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getPath() {
        return path;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public long getDuration() {
        return duration;
    }

    public String getFolder() {
        return folder;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getSize() {
        return size;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }


    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: path, name, type, thumbnail, folder, album, size,
        // duration, date, MIME type, description. The Parcel constructor reads in exactly this
        // order, and swapping two writes would shift every later field.
        dest.writeString(this.path);
        dest.writeString(this.name);
        // ordinal() needs a non-null mediaType. The reader maps the int back through
        // MediaType.values(), so both sides rely on the same enum order; for example, ordinal 1
        // reads back as values()[1].
        dest.writeInt(this.mediaType.ordinal());
        dest.writeString(this.thumbnailPath);
        dest.writeString(this.folder);
        dest.writeString(this.albumName);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeLong(this.dateModified);
        dest.writeString(this.mimeType);
        dest.writeString(this.description);

    }

    /**
     * Mirrors writeToParcel field for field; readString returns null where a null String was
     * written, so unset text fields round-trip as null.
     */
    protected MediaInfo(@NonNull Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        // An int outside the values() range throws ArrayIndexOutOfBoundsException instead of
        // yielding a type.
        this.mediaType = MediaType.values()[in.readInt()];
        this.thumbnailPath = in.readString();
        this.folder = in.readString();
        this.albumName = in.readString();
        this.size = in.readLong();
        this.duration = in.readLong();
        this.dateModified = in.readLong();
        this.mimeType = in.readString();
        this.description = in.readString();
    }

    /**
     * Parcel rebuilds instances through this creator, which calls the protected Parcel
     * constructor.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            // Lets Parcel allocate typed arrays; the slots stay null until they are filled.
            return new MediaInfo[size];
        }
    };

    /**
     * Writes straight into the fields of a single MediaInfo created up front. build returns that
     * same instance every time, so with* calls made after build also change objects already handed
     * out. No value is validated or defaulted.
     */
    public static class Builder {
        private MediaInfo info;

        public Builder() {
            info = new MediaInfo();
        }

        public MediaInfo build() {
            return info;
        }

        /**
         * 图片或视频的路径，包含Uri
         */
        public Builder withPath(String path) {
            info.path = path;
            return this;
        }

        public Builder withThumbnailPath(String path) {
            info.thumbnailPath = path;
            return this;
        }

        /**
         * 图片或者视频的名称
         */
        public Builder withName(String name) {
            info.name = name;
            return this;
        }

        /**
         * 图片或者视频所在文件夹路径
         */
        public Builder withFolder(String folder) {
            info.folder = folder;
            return this;
        }

        public Builder withAlbumName(String albumName) {
            info.albumName = albumName;
            return this;
        }

        public Builder withSize(long size) {
            info.size = size;
            return this;
        }

        public Builder withDuration(long duration) {
            info.duration = duration;
            return this;
        }

        public Builder withDateModified(long dateModified) {
            info.dateModified = dateModified;
            return this;
        }

        public Builder withMimeType(String mimeType) {
            info.mimeType = mimeType;
            return this;
        }

        public Builder withDescription(String description) {
            info.description = description;
            return this;
        }

        /**
         * The media type must be set before the built object is parcelled, because writeToParcel
         * calls ordinal() on it.
         */
        public Builder withMediaType(MediaType mediaType) {
            info.mediaType = mediaType;
            return this;
        }

        /**
         * These getters read the instance being built, so a caller can inspect values before
         * calling build.
         */
        public String getPath() {
            return info.path;
        }


        public String getName() {
            return info.name;
        }

        public long getDuration() {
            return info.duration;
        }


        public String getFolder() {
            return info.folder;
        }

        public String getDescription() {
            return info.description;
        }

        public long getSize() {
            return info.size;
        }


        public String getMimeType() {
            return info.mimeType;
        }

        public String getAlbumName() {
            return info.albumName;
        }

        public long getDateModified() {
            return info.dateModified;
        }

        public MediaType getMediaType() {
            return info.mediaType;
        }

        public String getThumbnailPath() {
            return info.thumbnailPath;
        }
    }
}
