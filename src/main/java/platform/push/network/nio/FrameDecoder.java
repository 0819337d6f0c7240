/*
 * Splits a received byte stream into whole frames. Each decode call appends the incoming bytes to
 * bufferedArray, then repeatedly reads a 9-byte header and moves every complete header-plus-body
 * frame into bufferList as its own ByteBuffer. A trailing partial frame stays in bufferedArray for
 * the next call. Frames accumulate across calls until the caller runs clearDecodedBuffers. A bad
 * magic, a bad length or an exception discards all held-over bytes.
 */
package platform.push.network.nio;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import platform.push.network.data.Header;
import platform.push.util.Logger;

/**
 * 解码收到的字节流, 将其还原成一个或多个协议包组成的数据集合
 */
public class FrameDecoder {

	/**
	 * Complete frames, each filled but not flipped, kept until clearDecodedBuffers.
	 */
	private ArrayList<ByteBuffer> bufferList = new ArrayList<>();
	private static Logger logger = Logger.getLogger(FrameDecoder.class);
	/**
	 * Bytes not yet formed into a frame; null means nothing is held over.
	 */
	private byte[] bufferedArray;
	
	public void clearDecodedBuffers() {
		this.bufferList.clear();
	}

	/**
	 * 对收到buffer中读取协议包
	 */
	public boolean decode(ByteBuffer buffer) {
		if (buffer == null) {
			return false;
		}

		try {
			((Buffer) buffer).flip();

			if(bufferedArray == null){
				// 之前没缓冲
				byte[] input = buffer.array();
				bufferedArray = new byte[input.length];
				System.arraycopy(input, 0, bufferedArray, 0, input.length);
				logger.d("new bufferedArray, length=" + input.length);
			} else {
				// 之前缓冲了一部分
				byte[] temp = bufferedArray;
				byte[] input = buffer.array();
				bufferedArray = new byte[bufferedArray.length + input.length];
				System.arraycopy(temp, 0, bufferedArray, 0, temp.length);
				System.arraycopy(input, 0, bufferedArray, temp.length, input.length);
				logger.d("continue bufferedArray, last length=" + temp.length, "append length=" + input.length);
			}

			// 循环检测是否存在完整的packet，有的话就输出
			while (bufferedArray.length >= 9) {
				ByteBuffer headerBuffer = ByteBuffer.allocate(bufferedArray.length);
				headerBuffer.put(bufferedArray);
				((Buffer) headerBuffer).flip();

				headerBuffer.get(); // version
				int magic = headerBuffer.getInt();
				// With a wrong magic frame boundaries cannot be found, so everything buffered is
				// dropped.
				if (magic != Header.MAGIC_NUM) {
					logger.e("magic not correct: " + magic);
					bufferedArray = null;
					return false;
				}

				int bodyLength = headerBuffer.getInt();
				// The upper bound keeps 9 + bodyLength from overflowing int.
				if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE - 9) {
					logger.e("body length not correct: " + bodyLength);
					bufferedArray = null;
					return false;
				}
				// header: 1 byte version + 4 byte magic + 4 byte length
				int curLength = 9 + bodyLength;

				((Buffer) headerBuffer).rewind();

				logger.d("cur length: " + curLength);

				if (curLength < bufferedArray.length) {
					// 已经接收了一个完整的packet, buffer还有多的，那么先把一个完整的packet取出来
					ByteBuffer packetBuffer = ByteBuffer.allocate(curLength);
					packetBuffer.put(bufferedArray, 0, curLength);
					bufferList.add(packetBuffer);

					// 把剩下的放到临时数组中等下一个packet
					bufferedArray = Arrays.copyOfRange(bufferedArray, curLength, bufferedArray.length);

					logger.d("get 1 packet and continue.");

				} else if (curLength == bufferedArray.length) { // 数据包完全接收
					ByteBuffer packetBuffer = ByteBuffer.allocate(curLength);
					packetBuffer.put(bufferedArray, 0, curLength);
					bufferList.add(packetBuffer);
					bufferedArray = null;

					logger.d("get 1 packet and return.");
					return true; // 收到一个packet并返回ture
				} else {
					// 只接收了一部分packet,或者没有，先把已经收到的buffer存着，等下个包过来一起decode
					logger.d("no packet and return.");
					// The frame is incomplete; bufferedArray is kept whole for the next call.
					break;
				}
			}
		} catch (Exception e){
			logger.e("decode exception: " + e.toString());
			e.printStackTrace();
			// After any exception the buffered bytes are dropped, as for a bad header.
			bufferedArray = null;
		}

		// True if any frames are held, including ones from earlier calls not yet cleared.
		return !bufferList.isEmpty();
	}

	public ArrayList<ByteBuffer> getDecodedBuffers() {
		// Returns a copy of the list, so clearing it does not affect the caller's result.
		return new ArrayList<>(bufferList);
	}
}
