/*
 * Converts text to UTF-8 bytes, mapping null to an empty array instead of throwing.
 */
package platform.http.util;

import java.nio.charset.Charset;

/*
 * 文本转字节，统一使用 UTF-8
 */
public class TextEncoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static byte[] encode(String text) {
        return text == null ? new byte[0] : text.getBytes(UTF_8);
    }
}
