/*
 * Groups file-name suffix constants by media type, and each value includes its leading dot.
 * Because they are compile-time constants, they are read as FileSuffixes.ImageSuffixes.PNG_SUFFIX
 * with no instance, even though the nested classes are not static.
 */
package com.alvilia.ubabe.core.picker.constants;

public final class FileSuffixes {

    public final class ImageSuffixes {
        /**
         * .png
         */
        public static final String PNG_SUFFIX = ".png";

        /**
         * .jpg
         */
        public static final String JPG_SUFFIX = ".jpg";

        /**
         * .jpeg
         */
        public static final String JPEG_SUFFIX = ".jpeg";
    }

    public final class VideoSuffixes {
        /**
         * .mp4
         */
        public static final String VIDEO_SUFFIX = ".mp4";
    }

    public final class AudioSuffixes {
        /**
         * .mp3
         */
        public static final String AUDIO_SUFFIX = ".mp3";
    }
}
