/*
 * Holds the media picker's settings: type, count and size limits, MIME types, filter, camera,
 * multi-select, preview and crop flags, grid counts, theme and image loader. The public
 * constructor fills in defaults, the nested Builder edits that one instance in place, and setters
 * allow later changes. As a Parcelable it writes a subset of fields in a fixed order that the
 * Parcel constructor reads back in the same order, with the theme flattened into seven ints at the
 * end.
 */
package com.alvilia.ubabe.core.mediapicker.data.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.alvilia.ubabe.core.media.callback.ImageLoader;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.core.picker.loader.GlideImageLoader;

import java.util.List;

/**
 * 媒体选择器基础配置，请使用Builder来构造对象
 */

public class MediaPickerConfig implements Parcelable {

    /**
     * 用户最多选择媒体数量
     */
    private int maxCount;

    /**
     * 用户选择的过滤器
     */
    private MediaFilter filter;

    /**
     * 选择最小媒体大小，默认为-1
     */
    private long minSize;

    /**
     * 选择最大媒体大小,默认为-1
     */
    private long maxSize;

    /**
     * 选择最大媒体时长（毫秒），-1为不限
     */
    private long maxDuration = -1;

    /**
     * 可选择数据类型，图片或视频
     */
    private MediaType mediaType;

    /**
     * 主题配置
     */
    private PickerTheme theme;

    /**
     * 是否显示拍照，如果为true为显示，如果为false为不显示
     */
    private boolean showCamera;

    /**
     * 是否多选，如果为true为多选，false为单选
     */
    private boolean multiSelect;

    /**
     * 是否可预览，如果为true为可以预览，false不可预览
     */
    private boolean previewEnabled;

    /**
     * 是否支持裁剪
     */
    private boolean enableCrop;

    /**
     * Defaults to a GlideImageLoader. It is not written to the parcel, so a config read from a
     * Parcel has it null.
     */
    private ImageLoader imageLoader;

    /**
     * recyclerview 每行图片个数，默认为4
     */
    private int spanCount;

    /**
     * recyclerview 每行显示视频的个数,默认为2
     */
    private int columnCount;

    /**
     * Null unless set; a null list is written to the parcel as null and read back as null.
     */
    private List<String> mimeTypes;

    /**
     * Defaults are image type, maxCount 1, minSize and maxSize -1, spanCount 4, columnCount 2,
     * preview off, the light theme and a Glide loader. Booleans not named here start false, and
     * filter and mimeTypes start null. For example, new Builder().withMaxCount(9).build() yields
     * these values with maxCount 9.
     */
    public MediaPickerConfig() {
        mediaType = MediaType.TYPE_IMAGE;
        maxCount = 1;
        minSize = -1;
        maxSize = -1;
        spanCount = 4;
        columnCount = 2;
        previewEnabled = false;
        // The light theme comes from a fresh PickerTheme.Builder, so each config gets its own
        // theme object.
        theme = new PickerTheme.Builder().lightTheme();
        imageLoader = new GlideImageLoader();
    }


    public boolean isPreviewEnabled() {
        return previewEnabled;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order is the wire format and must match the Parcel constructor: type ordinal,
        // maxCount, minSize, maxSize, MIME list, multiSelect, showCamera, spanCount, columnCount,
        // previewEnabled, enableCrop, then the theme. mediaType must be non-null here. filter,
        // maxDuration and imageLoader are not written.
        dest.writeInt(this.mediaType.ordinal());
        dest.writeInt(this.maxCount);
        dest.writeLong(this.minSize);
        dest.writeLong(this.maxSize);
        dest.writeStringList(mimeTypes);
        // Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (multiSelect ? 1 : 0));
        dest.writeByte((byte) (showCamera ? 1 : 0));
        dest.writeInt(spanCount);
        dest.writeInt(columnCount);
        dest.writeByte((byte) (previewEnabled ? 1 : 0));
        dest.writeByte((byte) (enableCrop ? 1 : 0));
        // theme must be non-null here, because writeTheme reads seven values from it.
        writeTheme(dest);
    }


    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public MediaFilter getFilter() {
        return filter;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public PickerTheme getTheme() {
        return theme;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isEnableCrop() {
        return enableCrop;
    }

    public long getMinSize() {
        return minSize;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setMinSize(long minSize) {
        this.minSize = minSize;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }


    /**
     * Flattens the theme into seven ints: background, toolbar, title and text colours, then the
     * back, up and down icon ids. themeMode is not among them.
     */
    private void writeTheme(@NonNull Parcel dest) {
        dest.writeInt(this.theme.getBackgroundColor());
        dest.writeInt(this.theme.getToolbarColor());
        dest.writeInt(this.theme.getTitleColor());
        dest.writeInt(this.theme.getTextColor());
        dest.writeInt(this.theme.getBackIcon());
        dest.writeInt(this.theme.getUpIcon());
        dest.writeInt(this.theme.getDownIcon());
    }

    /**
     * Reads in exactly the write order. Field initializers still run first, so maxDuration is -1
     * afterwards, while filter and imageLoader are left null.
     */
    protected MediaPickerConfig(@NonNull Parcel in) {
        // The ordinal indexes MediaType.values(); an out-of-range int throws instead of yielding a
        // type.
        this.mediaType = MediaType.values()[in.readInt()];
        this.maxCount = in.readInt();
        this.minSize = in.readLong();
        this.maxSize = in.readLong();
        this.mimeTypes = in.createStringArrayList();
        this.multiSelect = in.readByte() != 0;
        this.showCamera = in.readByte() != 0;
        this.spanCount = in.readInt();
        this.columnCount = in.readInt();
        this.previewEnabled = in.readByte() != 0;
        this.enableCrop = in.readByte() != 0;
        // readTheme must come last because the theme ints were written after every other field.
        readTheme(in);
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }


    /**
     * Parcel rebuilds configs through the protected Parcel constructor.
     */
    public static final Creator<MediaPickerConfig> CREATOR = new Creator<MediaPickerConfig>() {
        @Override
        public MediaPickerConfig createFromParcel(Parcel source) {
            return new MediaPickerConfig(source);
        }

        @Override
        public MediaPickerConfig[] newArray(int size) {
            return new MediaPickerConfig[size];
        }
    };

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public void setMimeTypes(List<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public void setFilter(MediaFilter filter) {
        this.filter = filter;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }


    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setTheme(PickerTheme theme) {
        this.theme = theme;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * Consumes the seven ints in writeTheme's order into a fresh PickerTheme. themeMode is not in
     * the parcel, so the rebuilt theme keeps the int default 0.
     */
    private void readTheme(@NonNull Parcel in) {
        theme = new PickerTheme.Builder()
                .withBackgroundColor(in.readInt())
                .withToolbarColor(in.readInt())
                .withTitleColor(in.readInt())
                .withTextColor(in.readInt())
                .withBackIcon(in.readInt())
                .withUpIcon(in.readInt())
                .withDownIcon(in.readInt())
                .build();
    }

    /**
     * Wraps one config that starts with the public constructor's defaults. Each with* writes into
     * it and build returns that same instance, so edits made after build reach configs already
     * handed out. No value is range-checked; for example, withMaxCount(0) or withSpanCount(-1) is
     * stored as given.
     */
    public static class Builder {
        private MediaPickerConfig config;

        public Builder() {
            config = new MediaPickerConfig();
        }

        public MediaPickerConfig build() {
            return config;
        }

        /**
         * 用户最多选择媒体数量
         */
        public Builder withMaxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }


        /**
         * 用户选择的过滤器
         */
        public Builder withFilter(MediaFilter filter) {
            config.filter = filter;
            return this;
        }

        /**
         * 选择最小媒体大小
         */
        public Builder withMinSize(long minSize) {
            config.minSize = minSize;
            return this;
        }


        /**
         * 选择最大媒体大小
         */
        public Builder withMaxSize(long maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        /**
         * 可选择媒体类型，图片或视频
         */
        public Builder withMediaType(MediaType mediaType) {
            config.mediaType = mediaType;
            return this;
        }

        /**
         * 主题配置
         */
        public Builder withTheme(PickerTheme theme) {
            config.theme = theme;
            return this;
        }


        public Builder withImageLoader(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        /**
         * 是否显示拍照，如果为true为显示，如果为false为不显示
         */
        public Builder withShowCamera(boolean showCamera) {
            config.showCamera = showCamera;
            return this;
        }

        /**
         * 是否多选，如果为true为多选，false为单选
         */
        public Builder withMultiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        /**
         * 是否可预览，如果为true为可以预览，false不可预览
         */
        public Builder withPreviewEnabled(boolean previewEnabled) {
            config.previewEnabled = previewEnabled;
            return this;
        }


        /**
         * 是否支持图片裁剪
         */
        public Builder withEnableCrop(boolean enableCrop) {
            config.enableCrop = enableCrop;
            return this;
        }

        /**
         * 每行图片个数
         */
        public Builder withSpanCount(int spanCount) {
            config.spanCount = spanCount;
            return this;
        }

        /**
         * 每行视频个数
         */
        public Builder withColumnCount(int columnCount) {
            config.columnCount = columnCount;
            return this;
        }

        /**
         * 需要过滤的媒体类型
         */
        public Builder withMimeTypes(List<String> mimeTypes) {
            config.mimeTypes = mimeTypes;
            return this;
        }


        /**
         * These getters read the config being built, before build is called.
         */
        public long getMaxSize() {
            return config.maxSize;
        }

        public long getMinSize() {
            return config.minSize;
        }

        public List<String> getMimeTypes() {
            return config.mimeTypes;
        }

        public int getSpanCount() {
            return config.spanCount;
        }

        public int getMaxCount() {
            return config.maxCount;
        }

        public MediaFilter getFilter() {
            return config.filter;
        }

        public MediaType getMediaType() {
            return config.mediaType;
        }

        public PickerTheme getTheme() {
            return config.theme;
        }

        public boolean isShowCamera() {
            return config.showCamera;
        }

        public boolean isMultiSelect() {
            return config.multiSelect;
        }


        public boolean isPreviewEnabled() {
            return config.previewEnabled;
        }


        public ImageLoader getImageLoader() {
            return config.imageLoader;
        }

        public int getColumnCount() {
            return config.columnCount;
        }
    }
}
