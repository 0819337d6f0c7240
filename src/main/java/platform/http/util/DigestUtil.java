/*
 * Computes MD5 digests as 32-character lowercase hex strings; encode first turns text into UTF-8
 * bytes, so null text digests an empty array.
 */
package platform.http.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * 摘要：MD5，输出小写十六进制
 */
public class DigestUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /*
     * 请求签名
     */
    public static String digest(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /*
     * 文本摘要（如密码）
     */
    public static String encode(String text) {
        return digest(TextEncoder.encode(text));
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first: byte 0xA7 yields 'a' then '7'; the mask removes sign extension
            // from negative bytes.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
