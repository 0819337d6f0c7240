/*
 * Manages the push service's long-lived connection in two stages. First, an HTTP GET signed over
 * the common info parameters fetches a connection address. Then a SocketThread opened on that
 * address runs on a single-thread boss executor, and once it connects a ConnectRequest carrying
 * conn_id and token completes login. Replies and server pushes come back through packetDispatch,
 * which matches them by message id to listeners in the shared ListenerQueue or else hands them to
 * PacketDispatcher. Outgoing messages are wrapped in Msg, given a sequence id and written on one
 * worker thread, and every state change is stored in socketStatus and posted as a sticky
 * SocketEvent.
 */
package platform.push.network;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.squareup.wire.Message;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import okio.ByteString;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import platform.push.entity.LongLinkConnectObject;
import platform.push.entity.LongLinkObject;
import platform.push.InfoProvider;
import platform.push.event.LoginEvent;
import platform.push.event.SocketEvent;
import platform.push.network.callback.ListenerQueue;
import platform.push.network.callback.Packetlistener;
import platform.push.network.data.DataBuffer;
import platform.push.network.data.DefaultHeader;
import platform.push.network.data.Header;
import platform.push.network.data.ProtoMapper;
import platform.push.network.nio.ChannelHandler;
import platform.push.protobuf.im.ErrCode;
import platform.push.protobuf.im.Msg;
import platform.push.protobuf.im.connect.ConnectRequest;
import platform.push.protobuf.im.connect.ConnectResponse;
import platform.push.protobuf.im.connect.NotifyMessageRequest;
import platform.push.protobuf.im.connect.NotifyMessageResponse;
import platform.push.service.IMService;
import platform.push.util.DigestUtil;
import platform.push.util.Logger;
import platform.push.util.SequenceNumberMaker;

/**
 * Note：包含短连接逻辑 和 长连接逻辑
 */
public class IMSocketManager extends IMManager {
    /**
     * Eagerly created singleton; construction registers it on the default EventBus so that
     * onEventMainThread receives LongLinkConnectEvent.
     */
    private static IMSocketManager inst = new IMSocketManager();

    public static IMSocketManager instance() {
        return inst;
    }

    private Logger logger = Logger.getLogger(IMSocketManager.class);

    public IMSocketManager() {
        // The isRegistered guard keeps the same instance from being registered on the bus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        logger.d("login#creating IMSocketManager");
    }

    /**
     * msg相关封包需要放到一个队列中去
     */
    private ListenerQueue listenerQueue = ListenerQueue.instance();


    /**
     * Last SocketEvent set through setSocketStatus or triggerEvent; reset and doOnStart put it
     * back to NONE.
     */
    private SocketEvent socketStatus = SocketEvent.NONE;




    /*-------------------处理连接逻辑----------start--------*/
    // 短连接收到数据后会创建长连接。

    private LongLinkConnectObject currentMsgAddress = null;

    /**
     * Built lazily on the first address request with 10-second read and write timeouts, then
     * reused for later requests.
     */
    OkHttpClient client;

    /**
     * 重新连接时，需要关闭旧的连接
     */
    private SocketThread msgServerThread;

    // boss 运行长连接线程，worker 负责发送数据
    private ExecutorService bossExecutor = Executors.newSingleThreadExecutor();
    /**
     * A single thread, so writes queued by sendRequest reach the socket one at a time in
     * submission order.
     */
    private ExecutorService workerExecutor = Executors.newSingleThreadExecutor();

    /**
     * The class lock covers only the teardown and the start of the asynchronous address request,
     * not the connect that follows it.
     */
    public void reconnectMsg() {
        synchronized (IMSocketManager.class) {
            disconnectMsgServer();
            reqMsgServerAddrs();
        }
    }

    /**
     * The status becomes REQING_MSG_SERVER_ADDRS before the parameter check, so with no common
     * info the method returns leaving that status and posting no event.
     */
    public void reqMsgServerAddrs() {
        logger.d("socket#reqMsgServerAddrs.");
        setSocketStatus(SocketEvent.REQING_MSG_SERVER_ADDRS);
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }

        Map<String, String> requestParams = InfoProvider.provider.getCommonInfo();
        if (requestParams == null || requestParams.size() == 0) {
            return;
        }

        // The signature is computed over the common info, and those same parameters are then added
        // as query parameters next to "sign".
        String sign = DigestUtil.calculateSign(requestParams);

        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme(IMService.scheme) //http or https
                .host(IMService.host)
                .port(IMService.port)
                .encodedPath(IMService.path).addQueryParameter("sign", sign);

        for (Map.Entry<String,String> param: requestParams.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }

        HttpUrl url = builder.build();

        logger.i(url.toString());

        Request request = new Request.Builder().url(url).get().build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful response whose non-empty body parses to a LongLinkObject with
                // non-null data reaches the connect step; a failed body read, empty body, parse
                // error or missing data all fall through to REQ_MSG_SERVER_ADDRS_FAILED below.
                if (response.isSuccessful()) {
                    String result = "";
                    try {
                        result = response.body().string();
                        logger.i(result);
                    } catch (IOException e) {
                        logger.e(e.getLocalizedMessage());
                    }
                    if (!TextUtils.isEmpty(result)) {
                        LongLinkObject entity = null;
                        try {
                            entity = JSON.parseObject(result, LongLinkObject.class);
                            logger.i(entity.toString());
                        } catch (JSONException e) {
                            logger.e("json parse failed.");
                        }
                        if (entity != null && entity.data != null) {
                            // Posting instead of calling connectMsgServer directly moves the
                            // connect from the OkHttp callback thread onto the main thread through
                            // onEventMainThread.
                            EventBus.getDefault().post(new LongLinkConnectEvent(entity.data));
                            return;
                        }
                    }
                }
                triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            }
        });
    }

    /**
     * The EventBus delivers each posted LongLinkConnectEvent here on the main thread.
     */
    public void onEventMainThread(LongLinkConnectEvent event) {
        connectMsgServer(event.object);
    }

    class LongLinkConnectEvent {
        public LongLinkConnectObject object;

        public LongLinkConnectEvent(LongLinkConnectObject object) {
            this.object = object;
        }
    }

    /**
     * Closes any previous SocketThread and shuts down the old boss executor, then runs the new
     * thread on a fresh single-thread executor.
     */
    private void connectMsgServer(LongLinkConnectObject object) {
        setSocketStatus(SocketEvent.CONNECTING_MSG_SERVER);
        // Must be set before the MsgServerHandler below is built, because the handler captures
        // this value and ignores its callbacks once the field changes.
        currentMsgAddress = object;
        final String ip = object.ip;
        final int port = object.port;
        logger.i("login#connectMsgServer -> (%s:%d)", ip, port);

        if (msgServerThread != null) {
            msgServerThread.close();
            msgServerThread = null;
        }

        if (bossExecutor != null) {
            bossExecutor.shutdown();
            bossExecutor = null;
        }

        msgServerThread = new SocketThread(object, new MsgServerHandler());
        bossExecutor = Executors.newSingleThreadExecutor();
        bossExecutor.execute(msgServerThread);
    }

    /**
     * 异步请求回调
     */
    public void onMsgServerConnected() {
        logger.i("login#onMsgServerConnected");
        // The listener queue is started before the login request is sent, so the login listener is
        // tracked.
        listenerQueue.onStart();
        triggerEvent(SocketEvent.CONNECT_MSG_SERVER_SUCCESS);
        // 连接成功，验证connid 和 token，真正的完成登录。
        sendMsgServerLoginConnect();
    }

    /**
     * Requires currentMsgAddress, which connectMsgServer sets before connecting. Any reply posts
     * LoginEvent.LOGIN_OK (its err_code is only logged), while failure or timeout reports
     * REQ_MSG_SERVER_ADDRS_FAILED.
     */
    private void sendMsgServerLoginConnect() {
        logger.d("sendConnect, connid:%s",currentMsgAddress.conn_id);
        Map<String, String> commonInfo = new HashMap<>();
        commonInfo.put("conn_id", currentMsgAddress.conn_id);
        commonInfo.put("token", currentMsgAddress.token);
        String sign = DigestUtil.calculateSign(commonInfo);

        ConnectRequest loginRequest = new ConnectRequest.Builder()
                .conn_id(currentMsgAddress.conn_id)
                .token(currentMsgAddress.token)
                .sign(sign)
                .build();

        this.sendRequest(loginRequest, new Packetlistener(5000) {
            @Override
            public void onSuccess(Object response) {
                ConnectResponse connectResponse = (ConnectResponse) response;
                logger.d("sendMsgServerLoginConnect#received response:%d", connectResponse.err_code.getValue());
                EventBus.getDefault().post(LoginEvent.LOGIN_OK);
            }

            @Override
            public void onFaild() {
                logger.d("sendMsgServerLoginConnect#received faild");
                triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            }

            @Override
            public void onTimeout() {
                logger.d("sendMsgServerLoginConnect#received timeout");
                triggerEvent(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
            }
        });
    }

    /**
     * Reached on socket errors and failed writes: pending listeners are dropped, the thread is
     * closed, and CONNECT_MSG_SERVER_FAILED is reported.
     */
    public void onMsgServerLost() {
        logger.w("login#onMsgServerLost");
        disconnectMsgServer();
        triggerEvent(SocketEvent.CONNECT_MSG_SERVER_FAILED);
    }

    /**
     * Same teardown as onMsgServerLost but reports MSG_SERVER_DISCONNECTED; PacketDispatcher also
     * calls it when the server sends a ReConnectRequest.
     */
    public void onMsgServerDisconn() {
        logger.w("login#onMsgServerDisconn");
        disconnectMsgServer();
        triggerEvent(SocketEvent.MSG_SERVER_DISCONNECTED);
    }

    public void onConnectMsgServerFail() {
        triggerEvent(SocketEvent.CONNECT_MSG_SERVER_FAILED);
    }

    /*-------------------------处理连接逻辑----------end----------------------------*/

    @Override
    public void reset() {
        // Clears the connection, the status and the current address; clearing the address also
        // silences every existing MsgServerHandler.
        disconnectMsgServer();
        socketStatus = SocketEvent.NONE;
        currentMsgAddress = null;
    }

    /*--------------------发送数据逻辑----------start-----------------------*/
    public void sendRequest(Message request) {
        sendRequest(request, null);
    }

    public void sendRequest(Message msg, Packetlistener listener) {
        sendRequest(-1, msg, listener);
    }


    /**
     * 异步发送请求：为了不阻塞主进程，并且能够对发送的数据处理回调，需要对数据进行封包，这里使用SocketThread的多线程实现。
     */
    public void sendRequest(long sid, final Message data, Packetlistener listener) {
        // mid stays 0 if an exception is thrown before the Msg is built, so the catch then pops id
        // 0.
        long mid = 0;
        try {
            final Header header = new DefaultHeader();
            // A negative sid asks for a new sequence number; packetDispatch passes the incoming
            // mid instead, so an acknowledgement carries the same id as the push.
            sid = sid < 0 ? SequenceNumberMaker.getInstance().make() : sid;
            final Msg outProtoMsg = new Msg.Builder()
                    .mid(sid)
                    .name(ProtoMapper.getProtoName(data))
                    .content(ByteString.of(data.encode()))
                    .build();

            // header.length is the encoded size of the whole Msg wrapper, which is what
            // packetDispatch reads back as the body length.
            header.length = Msg.ADAPTER.encodedSize(outProtoMsg);

            mid = outProtoMsg.mid;
            // The listener is registered before the write is queued, so a reply that arrives
            // before the worker runs can still find it.
            listenerQueue.push(mid, listener);

            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A channel that exists but is not connected throws here, and the catch
                        // treats that the same as a false return: the server is marked lost.
                        boolean sendData = msgServerThread.sendRequest(outProtoMsg, header);
                        if (!sendData) {
                            onMsgServerLost();
                        }
                    } catch (Exception e) {
                        logger.e("#sendRequest#channel is close in worker thread.");
                        e.printStackTrace();
                        onMsgServerLost();
                    }
                }
            });

        } catch (Exception e) {
            // A failure while building the message fails the listener at once on the calling
            // thread, removes its entry and tears the connection down.
            if (listener != null) {
                listener.onFaild();
            }
            listenerQueue.pop(mid);
            logger.e("#sendRequest#channel is close!");
            onMsgServerLost();
        }
    }

    /*--------------------发送数据逻辑----------end-------------------------*/


    /**
     * 分发收到的数据包
     */
    public void packetDispatch(ByteBuffer byteBuffer) {
        // The header is decoded first; its length tells how many of the following bytes hold the
        // Msg.
        DataBuffer dataBuffer = new DataBuffer(byteBuffer);
        Header inHeader = new Header();
        inHeader.decode(dataBuffer);

        Msg inMsg = null;
        try {
            inMsg = Msg.ADAPTER.decode(dataBuffer.readBytes(inHeader.length));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A decode failure leaves inMsg null, and the packet is dropped.
        if (inMsg == null) {
            logger.e("packet#outMsg parse null, data lenth:%d", inHeader.length);
            return;
        }
        long sid = inMsg.mid;
        String packName = inMsg.name;
        ByteString packData = inMsg.content;
        logger.d("dispatch packet, id:%d, name:%s", sid, packName);
        // ProtoMapper turns the name and content into the concrete message; a null result drops
        // the packet.
        Message protoLite = ProtoMapper.getProtoLite(packName, packData);
        if (protoLite == null) {
            logger.e("packet#inMsg null");
            return;
        }

        // 处理推送消息
        if (protoLite instanceof NotifyMessageRequest) {
            // Each server push is acknowledged with an OK NotifyMessageResponse under the same mid
            // before it is dispatched.
            NotifyMessageResponse response = new NotifyMessageResponse.Builder().err_code(ErrCode.OK).build();
            sendRequest(sid, response, null);
        }

        // 分发消息
        Packetlistener listener = listenerQueue.pop(sid);
        if (listener == null) {
            PacketDispatcher.packetDispatch(sid, protoLite);
        } else {
            logger.d("packet#get package listener:%d", sid);
            listener.onSuccess(protoLite);
        }
    }

    /*-------------------事件驱动的状态，以及事件通知---------------------*/

    public void triggerEvent(SocketEvent event) {
        // The status is stored before posting; postSticky keeps the last event, so subscribers
        // that register later still receive it.
        setSocketStatus(event);
        EventBus.getDefault().postSticky(event);
    }

    public SocketEvent getSocketStatus() {
        return socketStatus;
    }

    public void setSocketStatus(SocketEvent socketStatus) {
        this.socketStatus = socketStatus;
    }


    /*------------------网络状况监听逻辑-------------start-----------------*/

    public void disconnectMsgServer() {
        // Pending listeners are dropped first, so waiting callers are cleared even when no thread
        // exists.
        listenerQueue.onDestory();
        logger.i("login#disconnectMsgServer");
        if (msgServerThread != null) {
            msgServerThread.close();
            msgServerThread = null;
            logger.i("login#do real disconnectMsgServer ok");
        }
    }
    public boolean isSocketConnect() {
        // True only while a thread exists and its channel is both connected and open.
        return !(msgServerThread == null || msgServerThread.isClose());
    }

    @Override
    public void doOnStart() {
        socketStatus = SocketEvent.NONE;
    }

    /**
     * 一条长连接的回调；连接已被新的连接取代（currentMsgAddress 变了）后，旧连接的回调不再处理
     */
    class MsgServerHandler implements ChannelHandler {
        /**
         * Captured when the handler is constructed, that is, the address of the connection this
         * handler serves.
         */
        private final LongLinkConnectObject address = currentMsgAddress;

        private boolean isCurrent() {
            // Reference comparison: a reconnect puts a new object in currentMsgAddress and reset
            // puts null, and either makes older handlers ignore their callbacks.
            return address == currentMsgAddress;
        }

        @Override
        public void channelConnected() {
            if (isCurrent()) {
                onMsgServerConnected();
            }
        }

        @Override
        public void channelDisconnected() {
            if (isCurrent()) {
                onMsgServerDisconn();
            }
        }

        @Override
        public void messageReceived(ByteBuffer buffer) {
            if (isCurrent()) {
                packetDispatch(buffer);
            }
        }

        @Override
        public void exceptionCaught(SocketChannel channel, Throwable cause) {
            // Errors are logged even from a replaced connection; only the current one tears down
            // the link.
            logger.e("login#exceptionCaught: %s", cause);
            if (isCurrent()) {
                onMsgServerLost();
            }
        }
    }

}
