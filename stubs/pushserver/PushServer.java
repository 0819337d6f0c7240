// Stand-in for the push long-link server, which can't be had here; not the vendor's code. It speaks
// the frame format of platform.push.network.data (9-byte header: version byte, magic int, body
// length int; body: a protobuf Msg) and the messages of platform.push.protobuf.im.
package pushserver;

import com.alibaba.fastjson.JSONObject;
import com.squareup.wire.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import apiserver.ApiServer;
import okio.ByteString;
import platform.push.protobuf.im.ErrCode;
import platform.push.protobuf.im.Msg;
import platform.push.protobuf.im.common.ChannelType;
import platform.push.protobuf.im.common.NotifyMessage;
import platform.push.protobuf.im.common.PushMessage;
import platform.push.protobuf.im.connect.ConnectRequest;
import platform.push.protobuf.im.connect.ConnectResponse;
import platform.push.protobuf.im.connect.HiResponse;
import platform.push.protobuf.im.connect.NotifyMessageRequest;
import platform.push.protobuf.im.connect.NotifyMessageResponse;

/**
 * A TCP server on 127.0.0.1. The API replacement's address lookup hands out its address with a
 * fresh conn_id and token ({@link #issue}); a link logs in with "connect" (conn_id and token as
 * issued, sign as the API's rule over both) and is answered under the same mid, "hi" is answered
 * "hi", and a "notify_message" from the client is the ack of a push. {@link #push} sends a
 * notify_message to every logged-in link; {@link #dropLinks} closes them.
 */
public class PushServer {

    public static final byte VERSION = 1;
    public static final int MAGIC = 1234567891;

    private static volatile PushServer current;

    private final ServerSocket serverSocket;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final Set<Long> acked = ConcurrentHashMap.newKeySet();
    private final AtomicLong mids = new AtomicLong(1000);
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger heartbeats = new AtomicInteger();

    /** When above 0, each push frame is written in two parts split after this many bytes. */
    public volatile int splitAt;

    private PushServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "push-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a fresh server (stopping the one before). */
    public static synchronized PushServer start(int port) throws IOException {
        if (current != null) {
            current.stop();
        }
        current = new PushServer(port);
        return current;
    }

    public static PushServer get() {
        return current;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        dropLinks();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The long-link address and the credentials of one new link (LongLinkConnectObject). */
    public JSONObject issue() {
        byte[] secret = new byte[128];
        random.nextBytes(secret);
        String connId = "c" + mids.incrementAndGet();
        String token = ByteString.of(secret).hex();
        issued.put(connId, token);
        JSONObject data = new JSONObject(true);
        data.put("ip", "127.0.0.1");
        data.put("port", getPort());
        data.put("conn_id", connId);
        data.put("token", token);
        return data;
    }

    /** Sends a PUSH to every logged-in link; returns its mid, or -1 when no link is logged in. */
    public long push(String title, String content, String jump, String additionalInfo) {
        PushMessage message = new PushMessage.Builder().title(title).content(content)
                .extra(new PushMessage.Extra.Builder().jump(jump).build())
                .additional_info(additionalInfo).build();
        NotifyMessage notify = new NotifyMessage.Builder().channel_type(ChannelType.PUSH)
                .data(ByteString.of(message.encode())).build();
        Message request = new NotifyMessageRequest.Builder().msg(notify).build();
        long mid = -1;
        for (Link link : links) {
            if (link.loggedIn) {
                mid = mids.incrementAndGet();
                link.send(mid, "notify_message", request, splitAt);
            }
        }
        return mid;
    }

    public boolean isAcked(long mid) {
        return acked.contains(mid);
    }

    public int getLogins() {
        return logins.get();
    }

    public int getHeartbeats() {
        return heartbeats.get();
    }

    /** Closes every link, as a server restart or a network drop would. */
    public void dropLinks() {
        for (Link link : links) {
            link.close();
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Link link = new Link(serverSocket.accept());
                links.add(link);
                link.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Link extends Thread {
        final Socket socket;
        volatile boolean loggedIn;

        Link(Socket socket) {
            super("push-link");
            setDaemon(true);
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    in.readByte();
                    if (in.readInt() != MAGIC) {
                        break;
                    }
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    if (!handle(Msg.ADAPTER.decode(body))) {
                        break;
                    }
                }
            } catch (IOException ignored) {
                // the link is gone
            } finally {
                close();
            }
        }

        private boolean handle(Msg msg) throws IOException {
            switch (msg.name) {
                case "connect":
                    ConnectRequest login = ConnectRequest.ADAPTER.decode(msg.content);
                    Map<String, String> signed = new HashMap<>();
                    signed.put("conn_id", login.conn_id);
                    signed.put("token", login.token);
                    if (login.token == null || !login.token.equals(issued.remove(login.conn_id))
                            || !ApiServer.sign(signed).equals(login.sign)) {
                        return false;
                    }
                    loggedIn = true;
                    logins.incrementAndGet();
                    send(msg.mid, "connect", new ConnectResponse.Builder().err_code(ErrCode.OK).build(), 0);
                    return true;
                case "hi":
                    if (!loggedIn) {
                        return false;
                    }
                    heartbeats.incrementAndGet();
                    send(msg.mid, "hi", new HiResponse.Builder().msg(HiResponse.DEFAULT_MSG).build(), 0);
                    return true;
                case "notify_message":
                    if (NotifyMessageResponse.ADAPTER.decode(msg.content).err_code == ErrCode.OK) {
                        acked.add(msg.mid);
                    }
                    return true;
                default:
                    return loggedIn;
            }
        }

        synchronized void send(long mid, String name, Message content, int split) {
            byte[] body = new Msg.Builder().mid(mid).name(name).content(ByteString.of(content.encode())).build().encode();
            byte[] frame = ByteBuffer.allocate(9 + body.length).put(VERSION).putInt(MAGIC).putInt(body.length).put(body).array();
            try {
                OutputStream out = socket.getOutputStream();
                if (split > 0 && split < frame.length) {
                    out.write(frame, 0, split);
                    out.flush();
                    Thread.sleep(300);
                    out.write(frame, split, frame.length - split);
                } else {
                    out.write(frame);
                }
                out.flush();
            } catch (IOException | InterruptedException e) {
                close();
            }
        }

        void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
