/*
 * Copies an asset file, or a whole asset folder by recursing through it, into device storage at
 * newPath.
 */
package com.alvilia.ubabe.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetUtils {

    /**
     * 将asset中的文件或目录拷贝到手机存储
     *
     * @param context
     * @param oldPath asset路径
     * @param newPath 想存储的位置
     */
    public static void copyAssets(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);
            // A path with children is treated as a folder and copied entry by entry. An empty list
            // means a file, so an empty asset folder reaches open() and fails there.
            if (fileNames.length > 0) {
                // directory
                File file = new File(newPath);
                file.mkdirs();
                for (String fileName : fileNames) {
                    copyAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {
                // file
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                    // Only byteCount bytes are written each pass, because the last read usually
                    // fills less than the 1 KB buffer.
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            // Failures are printed, not thrown, and nothing is returned, so a caller cannot tell a
            // partial copy from a full one.
            e.printStackTrace();
        }
    }

}
