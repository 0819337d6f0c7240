/*
 * Reads a value stored under an integer id in an APK file. readIdValuePairs opens the file
 * read-only and asks ApkSigningBlockReader to find the signing block and turn it into an
 * id-to-buffer map. readPayloadBytes then picks one id and copies that buffer's live bytes out,
 * and readPayloadString decodes those bytes as UTF-8. Every failure along the way, whether an I/O
 * error, a missing block or a missing id, ends as null rather than an exception.
 */
package com.alvilia.ubabe.core.helper.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ApkPayloadReader {
    /**
     * Utility classes should not have public constructors
     */
    private ApkPayloadReader() {

    }

    /**
     * 获取指定的payload的二进制数据
     *
     * @param apkfile   APK文件
     * @param payloadId payload id
     * @return 如果payloadId对应的payload存在则返回payload的二进制数据，没有则返回null
     */
    public static byte[] readPayloadBytes(File apkfile, int payloadId) {
        Map<Integer, ByteBuffer> map = readIdValuePairs(apkfile);
        // A null map means the file could not be read or the block search failed, so callers get
        // the same null as for an absent id.
        if (map == null){
            return null;
        }
        ByteBuffer buf = map.get(payloadId);
        if (buf == null) {
            return null;
        }
        return toByteArray(buf);
    }

    /**
     * 获取指定的payload字符串
     *
     * @param apkfile   APK文件
     * @param payloadId payload id
     * @return 如果payloadId对应的payload存在则返回payload的字符串，没有则返回null
     */
    public static String readPayloadString(File apkfile, int payloadId) {
        byte[] temp = readPayloadBytes(apkfile, payloadId);
        if (temp == null) {
            return null;
        }
        try {
            return new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 把buf中的有效数据变为Byte数组
     *
     * @param buf buf
     * @return Byte数组
     */
    private static byte[] toByteArray(ByteBuffer buf) {
        byte[] data = buf.array();
        int arrayOffset = buf.arrayOffset();
        // Only the bytes between position and limit are copied, shifted by arrayOffset because the
        // buffer may be a view into a larger array. For example, arrayOffset 8, position 2 and
        // limit 10 copy indices 10 to 17. The buffer must be array-backed, and its position is
        // left unchanged.
        return Arrays.copyOfRange(data, arrayOffset
                + buf.position(), arrayOffset + buf.limit());
    }

    private static Map<Integer, ByteBuffer> readIdValuePairs(File apkFile) {
        RandomAccessFile raf = null;
        FileChannel channel = null;
        try {
            raf = new RandomAccessFile(apkFile, "r");
            channel = raf.getChannel();
            // first() takes the block buffer out of the returned pair, and any IOException or
            // ChannelException from the search or parse falls to the catch below.
            ByteBuffer signingBlock = ApkSigningBlockReader.findSigningBlock(channel).first();
            return ApkSigningBlockReader.readIdValues(signingBlock);
        } catch (IOException | ChannelException ex) {
            // no payload available, fall through to null
        } finally {
            // The channel is closed before the file it came from, and close failures are swallowed
            // so they never replace the result already chosen.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return null;
    }
}
