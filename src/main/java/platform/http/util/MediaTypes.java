/*
 * Maps a file's extension, ignoring case, to an upload MediaType from a fixed table of image,
 * video, audio and plain-text types, falling back to application/octet-stream.
 */
package platform.http.util;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;

/*
 * 按文件扩展名取上传的 Content-Type
 */
public class MediaTypes {

    public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static MediaType of(File file) {
        // Locale.US keeps lowercasing stable in locales such as Turkish, where 'I' would not
        // become 'i'.
        String name = file.getName().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts: "photo.tar.JPG" gives "jpg"; a name without a
        // dot, or ending in a dot, gives an empty extension and reaches the default.
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        String type;
        switch (ext) {
            case "jpg":
            case "jpeg":
                type = "image/jpeg";
                break;
            case "png":
                type = "image/png";
                break;
            case "gif":
                type = "image/gif";
                break;
            case "webp":
                type = "image/webp";
                break;
            case "mp4":
                type = "video/mp4";
                break;
            case "3gp":
                type = "video/3gpp";
                break;
            case "mp3":
                type = "audio/mpeg";
                break;
            case "aac":
                type = "audio/aac";
                break;
            case "amr":
                type = "audio/amr";
                break;
            case "txt":
                type = "text/plain";
                break;
            default:
                // Returns the shared constant instead of parsing a new type.
                return OCTET_STREAM;
        }
        return MediaType.parse(type);
    }
}
