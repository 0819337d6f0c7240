/*
 * Runs one TCP connection to the address in a LongLinkConnectObject on its own thread. run opens a
 * non-blocking SocketChannel and waits for the connect to finish. It then loops on a Selector,
 * reads whatever arrives, feeds it to a FrameDecoder and hands each decoded frame to the
 * ChannelHandler, which also hears about connect, disconnect and errors. sendRequest and close are
 * called from other threads, and close shares the class lock with channel setup. The selector is
 * closed when doConnect ends, so each instance serves a single connection.
 */
package platform.push.network;

import com.squareup.wire.Message;

import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import platform.push.entity.LongLinkConnectObject;
import platform.push.network.data.DataBuffer;
import platform.push.network.data.Header;
import platform.push.network.nio.ChannelHandler;
import platform.push.network.nio.FrameDecoder;
import platform.push.util.Logger;

/**
 * 长连接数据收发实现：基于NIO SocketChannel，通过ChannelHandler回调告知上层业务逻辑数据的读写及连接状态。
 */
public class SocketThread extends Thread {

    private static Logger logger = Logger.getLogger(SocketThread.class);
    /**
     * Size of the read buffer; one readiness event reads at most this many bytes.
     */
    public static final int PACKET_SIZE = 1024;

    private LongLinkConnectObject curConnData;

    public SocketThread(LongLinkConnectObject object, ChannelHandler channelHandler) {
        this.curConnData = object;
        init(channelHandler);
    }

    private void init(ChannelHandler channelHandler) {
        this.handler = channelHandler;
        try {
            // A failure here is only logged and leaves selector or decoder null.
            selector = Selector.open();
            decoder = new FrameDecoder();
        } catch (Exception e) {
            logger.e("selector open error" + e.toString());
            e.printStackTrace();
        }
    }
    private ChannelHandler handler;

    private Selector selector;

    /** 接收ByteBuffer */
    private FrameDecoder decoder;

    /**
     * 处理server传来的消息
     */
    private boolean read(SelectionKey selectionKey) throws Exception {
        SocketChannel sc = (SocketChannel) selectionKey.channel();
        ByteBuffer bb = ByteBuffer.allocate(PACKET_SIZE);
        int length = 0;
        boolean closed = false;
        int totalBytes = 0;
        try {
            long reads = 0;
            while (true) {
                // Reading stops when the channel has no more data (0), reaches end of stream (-1,
                // which marks it closed), or fills the buffer. For example, with 1500 bytes
                // waiting, 1024 are read now and the remaining 476 trigger another select.
                int n = sc.read(bb);
                if (n > 0) {
                    totalBytes += n;
                } else {
                    closed = (n < 0);
                    break;
                }
                if (++reads > 0 && (!bb.hasRemaining())) {
                    break;
                }
            }
        } catch (ClosedChannelException e) {
            e.printStackTrace();
            closed = true;
        } catch (Throwable t) {
            // Other read errors go to the handler, and the key is still cancelled and the channel
            // closed below.
            handler.exceptionCaught(sc, t);
            closed = true;
        }

        if (totalBytes > 0) {
            ((Buffer) bb).flip();
            // Copying into a buffer of exactly totalBytes gives the decoder only the bytes
            // actually read.
            final ByteBuffer copiedBuffer = ByteBuffer.allocate(totalBytes);
            copiedBuffer.put(bb);

            if (decoder.decode(copiedBuffer)) {
                for (ByteBuffer dataBuffer : decoder.getDecodedBuffers()) {
                    handler.messageReceived(dataBuffer);
                }
                // Clearing after delivery keeps frames from being handed out twice on the next
                // decode.
                decoder.clearDecodedBuffers();
            }
            length += totalBytes;
        }

        // If this channel has been closed, then simulate disconnection as well.
        if (length < 0 || closed) {
            // Closing the channel makes it stop reporting connected, which ends the select loop in
            // doConnect.
            selectionKey.cancel();
            selectionKey.channel().close();
            return false;
        }

        return true;
    }

    /*----------------处理数据发送-----------start-------------*/

    private SocketChannel mSocketChannel = null;

    public boolean doConnect() {
        boolean status = false;
        try {
            // A new channel is opened only when none is connected and the address has an ip and a
            // positive port.
            if (mSocketChannel == null || !mSocketChannel.isConnected()) {
                if (curConnData.ip != null && curConnData.port > 0) {
                    // 建立连接对象 + 注册到selector
                    logger.d("create mSocketChannel");
                    synchronized (SocketThread.class) {
                        mSocketChannel = SocketChannel.open();
                        mSocketChannel.configureBlocking(false);
                        mSocketChannel.socket().setTcpNoDelay(true);
                        mSocketChannel.socket().setKeepAlive(true);
                        mSocketChannel.socket().setSoTimeout(5000);
                        // Registered for reads before connect; a non-blocking channel may be
                        // registered in any connection state.
                        mSocketChannel.register(selector, SelectionKey.OP_READ);
                        mSocketChannel.connect(new InetSocketAddress(curConnData.ip, curConnData.port));
                        // finishConnect is polled until it completes; a refused connection throws,
                        // which leads to the catch below.
                        while (!mSocketChannel.finishConnect()) {
                        }
                        if (!mSocketChannel.isConnected()) {
                            throw new RuntimeException("mSocketChannel cannot connect");
                        }
                    }
                }
            }

            handler.channelConnected();
            while (mSocketChannel != null && mSocketChannel.isConnected()) {
                logger.d("mSocketChannel isConnected");
                selector.select();
                logger.d("selector Unblock");
                // Iterate over the set of keys for which events are available
                Set selectedKeys = selector.selectedKeys();
                if (!selectedKeys.isEmpty()) {
                    Iterator keys = selectedKeys.iterator();
                    while (keys.hasNext()) {
                        SelectionKey key = (SelectionKey) keys.next();
                        // Each key must be removed from the selected set, or it would still be
                        // there after the next select.
                        keys.remove();
                        if (key.isReadable()) {
                            read(key);
                        }
                    }
                }
            }
            // Reached when the loop ends because the channel is no longer connected; this is
            // reported as a disconnect rather than an error.
            handler.channelDisconnected();
            status = true;
        } catch (Exception e) {
            logger.e("do connect failed. e: %s", e.getLocalizedMessage());
            e.printStackTrace();
            try {
                // The handler is told first, then the channel is closed so isClose turns true for
                // later checks.
                handler.exceptionCaught(mSocketChannel, e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            close();
        }
        // 选择器只为这一次连接服务
        try {
            // The selector is closed on every path, which is why an instance cannot connect again.
            selector.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    // 发送请求
    public boolean sendRequest(Message outMsg, Header header) {
        // The header and the body are encoded into separate buffers, flipped to read mode, and
        // copied in that order into allBuffer, which is flipped once more before the write.
        boolean sendFaild = false;
        DataBuffer buffer = header.encode();
        int bodySize = outMsg.encode().length;
        DataBuffer msgBuffer = new DataBuffer(bodySize);
        msgBuffer.writeBytes(outMsg.encode());

        logger.d("packet#send size:%d",bodySize);
        //buffer发送到socket
        DataBuffer allBuffer = new DataBuffer(bodySize + 9);//容量=包体+包头
        buffer.flip();
        msgBuffer.flip();
        allBuffer.writeDataBuffer(buffer);
        allBuffer.writeDataBuffer(msgBuffer);
        // socket转发消息
        if (mSocketChannel != null) {
            // A channel that exists but is not connected throws instead of returning false;
            // IMSocketManager's worker catches this and reports the server lost.
            if (!mSocketChannel.isConnected()) {
                throw new RuntimeException("#sendRequest#channel is close!");
            } else {
                try {
                    if (null != mSocketChannel) {
                        allBuffer.flip();
                        // 非阻塞写可能只写出一部分，写完为止
                        while (allBuffer.readableBytes() > 0) {
                            mSocketChannel.write(allBuffer.getOrignalBuffer());
                        }
                        logger.d("mSocketChannel#write "+ allBuffer.getOrignalBuffer().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A write exception is turned into a false return rather than propagated.
                    sendFaild = true;
                }
            }
        } else {
            logger.e("packet#send failed, mSocketChannel = null");
            return false;
        }
        if (sendFaild) {
            logger.e("packet#send failed");
            return false;
        } else {
            logger.d("packet#send ok");
        }
        return true;
    }

    @Override
    public void run() {
        doConnect();
    }

    public void close() {
        try {
            // The class lock keeps close from running in the middle of channel setup in doConnect;
            // an exception on close is only logged.
            synchronized (SocketThread.class) {
                mSocketChannel.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public boolean isClose() {
        // Closed when there is no channel, or when it is not both connected and open.
        if (mSocketChannel == null) {
            return true;
        }
        return !(mSocketChannel.isConnected() && mSocketChannel.isOpen());
    }
}
