/*
 * Callbacks a socket reader makes on connect, on disconnect, for each complete packet, and on
 * errors, with the failing channel.
 */
package platform.push.network.nio;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * SocketThread 回调：连接建立/断开、收到完整的数据包、异常
 */
public interface ChannelHandler {

	void channelConnected();

	void channelDisconnected();

	/**
	 * buffer 是一个完整的包（含 9 字节包头），未 flip
	 */
	void messageReceived(ByteBuffer buffer);

	void exceptionCaught(SocketChannel channel, Throwable cause);
}
