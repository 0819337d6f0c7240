/*
 * Runs one MediaStore query per media kind and streams the rows to a callback. The three public
 * methods differ only in content URI, media type, grouping columns and whether a duration column
 * exists, and query does the rest. All work is synchronous, so the caller's thread is blocked
 * until onComplete.
 */
package com.alvilia.ubabe.core.media.capture;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.picker.constants.MediaType;

/**
 * 从MediaStore查询图片、视频、音频；回调在调用者的线程上执行，onCount总在onComplete之前
 */
public class MediaLoader {

    public static void queryImages(Context context, MediaQueryCallback callback) {
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaType.TYPE_IMAGE,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, callback);
    }

    public static void queryVideos(Context context, MediaQueryCallback callback) {
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaType.TYPE_VIDEO,
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION, callback);
    }

    /**
     * Audio is grouped by its album.
     */
    public static void queryAudios(Context context, MediaQueryCallback callback) {
        query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaType.TYPE_AUDIO,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, callback);
    }

    private static void query(Context context, Uri uri, MediaType mediaType, String bucketId, String bucketName,
                              String duration, MediaQueryCallback callback) {
        callback.onStart();
        // The eighth column is the duration when one is given. Without it, SIZE is repeated so the
        // projection keeps eight columns and index 7 stays valid, but that value is not read and
        // the duration is set to 0.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE,
                bucketId, bucketName, duration == null ? MediaStore.MediaColumns.SIZE : duration};
        Cursor cursor = null;
        try {
            // Newest modification first, so item 0 is the most recently changed file.
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        } catch (RuntimeException e) {
            // A query that throws, for example a SecurityException without storage permission, is
            // handled like a null cursor.
            e.printStackTrace();
        }
        // With no cursor the listener still gets onCount(0) and then onComplete, the same ending
        // as an empty result.
        if (cursor == null) {
            callback.onCount(0);
            callback.onComplete();
            return;
        }
        try {
            // onCount reports the raw row count, but rows without a path are skipped, so fewer
            // onItem calls may follow. The indices stay dense: 5 rows with one null path give
            // count 5 and items 0 to 3.
            callback.onCount(cursor.getCount());
            int index = 0;
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the file path; a row without one cannot be built into a
                // MediaInfo and is dropped.
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                // path and folder both hold the file's absolute path; the bucket id goes to the
                // description and the bucket name to the album name
                MediaInfo info = new MediaInfo.Builder()
                        .withPath(path)
                        .withFolder(path)
                        .withName(cursor.getString(1))
                        .withSize(cursor.getLong(2))
                        .withDateModified(cursor.getLong(3))
                        .withMimeType(cursor.getString(4))
                        .withDescription(cursor.getString(5))
                        .withAlbumName(cursor.getString(6))
                        .withDuration(duration == null ? 0 : cursor.getLong(7))
                        .withMediaType(mediaType)
                        .build();
                callback.onItem(index++, info);
            }
        } finally {
            // The cursor closes even if a callback throws, but onComplete is then never called.
            cursor.close();
        }
        callback.onComplete();
    }

    public interface MediaQueryCallback {
        void onStart();

        void onCount(int count);

        void onItem(int index, @NonNull MediaInfo mediaInfo);

        void onComplete();
    }
}
