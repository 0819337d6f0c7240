package com.alvilia.ubabe.core.helper.channel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the APK Signing Block (APK signature scheme v2 layout): it sits right before the ZIP
 * central directory and ends with its size and the magic "APK Sig Block 42".
 * <pre>
 * uint64 size (excluding this field)
 * repeated: uint64 pairLength, uint32 id, byte[pairLength - 4] value
 * uint64 size (same value)
 * byte[16] magic
 * </pre>
 */
final class ApkSigningBlockReader {

    /**
     * Size of the EOCD record without its comment: 22 bytes.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    /**
     * Offsets inside the EOCD record: the uint32 central directory offset is at byte 16, and the
     * uint16 comment length at byte 20.
     */
    private static final int EOCD_CD_OFFSET_FIELD = 16;
    private static final int EOCD_COMMENT_LENGTH_FIELD = 20;
    /**
     * The largest comment a uint16 length can describe: 65535 bytes.
     */
    private static final int MAX_COMMENT_LENGTH = 0xffff;

    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    /**
     * Footer size: the 8-byte size plus the 16-byte magic, 24 bytes.
     */
    private static final int FOOTER_SIZE = 24;
    /**
     * Smallest possible block: the leading 8-byte size plus the 24-byte footer, 32 bytes, with no
     * pairs.
     */
    private static final int MIN_BLOCK_SIZE = 32;

    private ApkSigningBlockReader() {
    }

    /**
     * Returns the whole signing block (little-endian, position 0) and its offset in the file.
     */
    static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel) throws IOException, ChannelException {
        long centralDirOffset = findCentralDirOffset(channel);
        // Fewer than 32 bytes before the central directory cannot hold even an empty block.
        if (centralDirOffset < MIN_BLOCK_SIZE) {
            throw new ChannelException("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralDirOffset);
        }
        ByteBuffer footer = ByteBuffer.allocate(FOOTER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        readFully(channel, footer, centralDirOffset - FOOTER_SIZE);
        // The magic is compared as two little-endian longs, at footer bytes 8 and 16.
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new ChannelException("No APK Signing Block before ZIP Central Directory");
        }
        long sizeInFooter = footer.getLong(0);
        // The stored size leaves out the leading size field but includes the footer, so it is at
        // least 24. The cap at Integer.MAX_VALUE - 8 keeps the total within an int.
        if (sizeInFooter < footer.capacity() || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new ChannelException("APK Signing Block size out of range: " + sizeInFooter);
        }
        // Worked example: a stored size of 4088 gives totalSize 4096. With the central directory
        // at 100000, the block then starts at 95904.
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = centralDirOffset - totalSize;
        if (blockOffset < 0) {
            throw new ChannelException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = ByteBuffer.allocate(totalSize).order(ByteOrder.LITTLE_ENDIAN);
        readFully(channel, block, blockOffset);
        long sizeInHeader = block.getLong(0);
        // The leading size must equal the footer's size. Otherwise the computed offset is not
        // where a block starts.
        if (sizeInHeader != sizeInFooter) {
            throw new ChannelException("APK Signing Block sizes in header and footer do not match: " + sizeInHeader + " vs " + sizeInFooter);
        }
        return Pair.of(block, blockOffset);
    }

    /**
     * Parses the id-value pairs of a signing block returned by findSigningBlock. Each value is a
     * heap buffer slice positioned at 0.
     */
    static Map<Integer, ByteBuffer> readIdValues(ByteBuffer signingBlock) throws ChannelException {
        if (signingBlock.capacity() < MIN_BLOCK_SIZE) {
            throw new ChannelException("APK Signing Block too small: " + signingBlock.capacity());
        }
        // duplicate leaves the caller's position and limit alone, but its byte order resets to
        // big-endian, so little-endian is set again.
        ByteBuffer block = signingBlock.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // The pairs lie between the leading size field and the footer.
        int start = 8;
        // Worked example: in a 4096-byte block, the pairs lie in bytes 8 up to 4072.
        int end = block.capacity() - FOOTER_SIZE;
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        int pos = start;
        int entryCount = 0;
        while (pos < end) {
            entryCount++;
            // Fewer than 8 bytes left cannot hold a pair length.
            if (end - pos < 8) {
                throw new ChannelException("Insufficient data to read size of APK Signing Block entry #" + entryCount);
            }
            long length = block.getLong(pos);
            pos += 8;
            // length covers the 4-byte id plus the value. It is checked as a long before the int
            // cast, so a huge value cannot wrap or run into the footer.
            if (length < 4 || length > end - pos) {
                throw new ChannelException("APK Signing Block entry #" + entryCount + " size out of range: " + length);
            }
            int id = block.getInt(pos);
            int valueStart = pos + 4;
            // Worked example: pos 16 with length 12 puts the id at 16 and the value in bytes 20 to
            // 27; the next pair starts at 28.
            int valueEnd = pos + (int) length;
            ByteBuffer value = block.duplicate();
            value.limit(valueEnd);
            value.position(valueStart);
            // The slice shares the block's bytes and needs its byte order set again. A repeated id
            // keeps the last value, in the map position of its first appearance.
            idValues.put(id, value.slice().order(ByteOrder.LITTLE_ENDIAN));
            pos = valueEnd;
        }
        return idValues;
    }

    /**
     * Finds the End of Central Directory record (it may be followed by a comment of up to 65535
     * bytes) and returns the central directory offset it holds.
     */
    private static long findCentralDirOffset(FileChannel channel) throws IOException, ChannelException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new ChannelException("File too small to be a ZIP archive: " + fileSize);
        }
        // Worked example: a 30-byte file allows comments of up to 8 bytes, so the whole 30 bytes
        // are read as the tail.
        int maxCommentLength = (int) Math.min(MAX_COMMENT_LENGTH, fileSize - EOCD_MIN_SIZE);
        int tailSize = maxCommentLength + EOCD_MIN_SIZE;
        ByteBuffer tail = ByteBuffer.allocate(tailSize).order(ByteOrder.LITTLE_ENDIAN);
        long tailOffset = fileSize - tailSize;
        readFully(channel, tail, tailOffset);
        // The shortest comment is tried first, so the record nearest the end wins. Requiring the
        // stored comment length to match rejects signature bytes that happen to sit inside a
        // comment.
        for (int commentLength = 0; commentLength <= maxCommentLength; commentLength++) {
            int eocd = tailSize - EOCD_MIN_SIZE - commentLength;
            if (tail.getInt(eocd) == EOCD_SIGNATURE
                    && (tail.getShort(eocd + EOCD_COMMENT_LENGTH_FIELD) & 0xffff) == commentLength) {
                // Masked so the uint32 is read as unsigned.
                long centralDirOffset = tail.getInt(eocd + EOCD_CD_OFFSET_FIELD) & 0xffffffffL;
                // The central directory cannot start past the EOCD record's own file offset,
                // tailOffset + eocd.
                if (centralDirOffset > tailOffset + eocd) {
                    throw new ChannelException("ZIP Central Directory offset out of range: " + centralDirOffset);
                }
                return centralDirOffset;
            }
        }
        throw new ChannelException("Not a ZIP archive: no End of Central Directory record");
    }

    private static void readFully(FileChannel channel, ByteBuffer buffer, long offset) throws IOException {
        // Fills the buffer from offset. After the flip, position is 0 and limit is the buffer's
        // size.
        buffer.clear();
        long position = offset;
        while (buffer.hasRemaining()) {
            // A positional read, so the channel's own position does not move.
            int read = channel.read(buffer, position);
            // End of file before the buffer is full means the file is shorter than the range asked
            // for.
            if (read < 0) {
                throw new IOException("Unexpected end of file at " + position);
            }
            position += read;
        }
        buffer.flip();
    }
}
