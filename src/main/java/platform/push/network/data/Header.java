/*
 * Holds the frame header of 1 version byte, a 4-byte magic and a 4-byte body length, and converts
 * it to and from a DataBuffer. decode flips the buffer first, so it expects one just written to.
 */
package platform.push.network.data;

import platform.push.util.Logger;

public class Header {

	public int length = 0;
	public short version = 0;
	public static int MAGIC_NUM = 1234567891;

	private Logger logger = Logger.getLogger(Header.class);

	/* 解码 header */
	public void decode(DataBuffer buffer) {
		if(buffer == null){
			return ;
		}

		try {
			// 读取header
			buffer.flip();
			this.version = buffer.readByte();

			int magic = buffer.readInt();

			this.length = buffer.readInt();

			logger.d("decode header, length:%d, version:%d, magic:%d", this.length, this.version, magic);

			// A wrong magic is signalled only by length being reset to 0.
			if(magic != MAGIC_NUM){
				this.length = 0;
				logger.d("decode header failed: invalid magic");
			}

		} catch (Exception e) {
			logger.e(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 序列化 header
	 */
	public DataBuffer encode() {
		// 9 = 1 + 4 + 4; the buffer comes back unflipped, at position 9.
		DataBuffer buffer = new DataBuffer(9);
		buffer.writeByte(version);
		buffer.writeInt(MAGIC_NUM);
		buffer.writeInt(length);

		return buffer;
	}

	@Override
	public String toString() {
		return "Header [length=" + length + ", version=" + version + "]";
	}
}
