/*
 * Wraps a ByteBuffer with typed reads and writes for the push protocol's binary frames, in
 * ByteBuffer's default big-endian order. Writes advance the position, so flip must be called
 * before reading back what was written, and reads consume from position up to limit. The
 * length-prefixed forms put a 4-byte int count before the payload. readBytes, readIntArray and
 * readDataBuffer check the remaining bytes before allocating.
 */
package platform.push.network.data;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import platform.push.util.Logger;

public class DataBuffer {

	private static Logger logger = Logger.getLogger(DataBuffer.class);
	/**
	 * Public and directly accessed: writeDataBuffer reads another instance's field, and
	 * setOrignalBuffer swaps it.
	 */
	public ByteBuffer buffer;

	public DataBuffer(){
		// Fixed 256-byte capacity; a put past it throws BufferOverflowException.
		buffer = ByteBuffer.allocate(256);
	}


	public DataBuffer(int size){
		buffer = ByteBuffer.allocate(size);
	}

	public DataBuffer(ByteBuffer byteBuffer) {
		this.buffer = byteBuffer;
	}

	/**
	 * Returns the whole backing array, ignoring position and limit.
	 */
	public byte[] array(){
		return this.buffer.array();
	}

	/**
	 * Calling through Buffer binds to Buffer.flip(), present on every Java runtime, rather than
	 * the ByteBuffer override added in Java 9.
	 */
	public void flip(){
		((Buffer) this.buffer).flip();
	}

	public ByteBuffer getOrignalBuffer(){
		return this.buffer;
	}

	public byte readByte() {
		return buffer.get();
	}

	private void ensureReadable(long byteCount) {
		// Also rejects negative counts, so a corrupt length prefix fails here rather than at new
		// byte[length].
		if (byteCount < 0 || byteCount > readableBytes()) {
			throw new BufferUnderflowException();
		}
	}

	public byte[] readBytes(int length) {
		ensureReadable(length);
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		return bytes;
	}

	public char readChar() {
		return buffer.getChar();
	}

	public DataBuffer readDataBuffer() {

		// A null or exhausted source yields a zero-capacity buffer with readableBytes 0.
		if(buffer == null || this.readableBytes() == 0){
			// 返回一个空的无法读取的buffer
			return new DataBuffer(0);
		}

		// Example: bytes 00 00 00 03 followed by three payload bytes give a new buffer wrapping a
		// copy of those three, position 0 and limit 3, readable without flip.
		int length = readInt();
		ensureReadable(length);
		DataBuffer dbuffer = new DataBuffer(0);

		byte[] content = new byte[length];
		buffer.get(content);
		ByteBuffer data = ByteBuffer.wrap(content);

		dbuffer.setOrignalBuffer(data);
		return dbuffer;
	}

	public double readDouble() {
		return buffer.getDouble();
	}

	public int readInt() {
		return buffer.getInt();
	}

	public int[] readIntArray() {
		int length = readInt();
		// Multiplying as long keeps a huge count from wrapping; 0x40000000 * 4 in int arithmetic
		// would be 0 and pass the check.
		ensureReadable((long) length * 4);
		int[] ret = new int[length];
		for (int i = 0; i < length; i++) {
			ret[i] = readInt();
		}
		return ret;
	}

	public long readLong() {
		return buffer.getLong();
	}

	public short readShort() {
		return buffer.getShort();
	}

	public String readString() {
		// Reads a 4-byte length, then that many bytes decoded as UTF-8.
		return new String(readBytes(readInt()), Charset.forName("utf8"));
	}

	public String readString(int len) {
		return new String(readBytes(len));
	}

	public int readableBytes(){
		// After flip this is how many written bytes are still unread.
		return buffer.limit()-buffer.position();
	}

	public void setOrignalBuffer(ByteBuffer buffer){
		this.buffer = buffer;
	}

	@Override
    public String toString() {
		return buffer.toString();
    }

	public void writeByte(int val) {
		buffer.put((byte) val);
	}

	public void writeBytes(byte[] vals) {
		buffer.put(vals);
	}

	public void writeChar(char val) {
	    buffer.putChar(val);
    }

	public void writeDataBuffer(DataBuffer val) {
		// Copies val's bytes from its position to its limit and advances val's position; no length
		// prefix is written.
		if(val != null && val.readableBytes() != 0){
			buffer.put(val.buffer);
		}
	}

	public void writeDouble(double val) {
		buffer.putDouble(val);
	}

	public void writeInt(int val) {
		buffer.putInt(val);
	}

	public void writeIntArray(int[] vals) {
		int len = vals.length;
		// Count first, then 4 bytes per element: the layout readIntArray reads.
		writeInt(len);
		for (int i = 0; i < len; i++) {
			writeInt(vals[i]);
		}
	}

	public void writeLong(long val) {
		buffer.putLong(val);
	}

	public void writeShort(short value) {
		buffer.putShort(value);
	}

	public void writeSourceBytes(byte[] sourceBytes) {
		// 4-byte length then the raw bytes: the layout readString() reads.
		writeInt(sourceBytes.length);
		buffer.put(sourceBytes);
	}

}
