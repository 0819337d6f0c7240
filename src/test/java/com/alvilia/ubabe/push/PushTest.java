/*
 * Runs the long-link push client end to end under Robolectric against the API and push server
 * replacements. BoundApp makes the app's bind return IMService's own binder, setUp waits for the
 * first login on the push server, and each test drives heartbeats, notifications, reconnects,
 * re-registration or one network piece. Delivered pushes reach the test through the observer
 * registered on SvenPush, which collects each Bundle into observed. Alarms and started services
 * are not run by Robolectric, so tests find them with alarm and nextServiceCommand and pass their
 * intents to onStartCommand themselves. await polls while idling the main looper, since socket
 * work happens on other threads.
 */
package com.alvilia.ubabe.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alvilia.ubabe.core.TestApp;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.push.IgIntentService;
import com.alvilia.ubabe.core.helper.push.PushInfoProvider;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.mine.MessageActivity;
import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import apiserver.ApiServer;
import platform.push.SvenPush;
import platform.push.entity.LongLinkConnectObject;
import platform.push.network.SocketThread;
import platform.push.network.data.DataBuffer;
import platform.push.network.nio.ChannelHandler;
import platform.push.network.nio.FrameDecoder;
import platform.push.protobuf.im.common.ChannelType;
import platform.push.protobuf.im.common.PushMessage;
import platform.push.service.IMService;
import pushserver.PushServer;

/**
 * The long-link push as the started app runs it, against the API and push server replacements:
 * App binds IMService (bound here in-process, as Android binds a service of the same process),
 * which looks the link up, logs in, beats, reconnects and turns pushes into a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushTest.BoundApp.class)
public class PushTest {

    /** The app, with IMService's own binder answering its bind, as Android does in one process. */
    public static class BoundApp extends TestApp {
        /**
         * Static so setUp and PushStaleTokenTest can reach the controller created while the app
         * started.
         */
        static ServiceController<IMService> service;

        @Override
        protected void bindPushService() {
            // create runs the service's onCreate; the shadow then answers a bind to this component
            // with the binder from onBind.
            service = Robolectric.buildService(IMService.class).create();
            shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, IMService.class),
                    service.get().onBind(new Intent(this, IMService.class)));
        }
    }

    private Application app;
    private ApiServer api;
    private PushServer push;
    private ServiceController<IMService> serviceController;
    /**
     * A copy-on-write list lets the push callback add Bundles while the test thread reads them.
     */
    private final List<Bundle> observed = new CopyOnWriteArrayList<>();
    private final Observer observer = (o, arg) -> observed.add((Bundle) arg);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = ApiServer.start(0);
        push = PushServer.get();
        serviceController = BoundApp.service;
        // a token of an earlier test's server would be stale here
        UserSession.getInstance().logout();
        // Registered before any test pushes, so awaitPush can read the first delivered Bundle from
        // observed.
        SvenPush.getInstance().registerPushListener(observer);
        // App.onCreate's bind goes through now: address lookup, TCP link, login with a
        // 256-character token (a login over 256 bytes)
        await("login on the link", () -> push.getLogins() == 1);
    }

    @After
    public void tearDown() throws Exception {
        SvenPush.getInstance().unRegisterPushListener(observer);
        // The service goes first so its link closes before the push and API servers stop; the
        // sleep and idle then drain callbacks still posted by their threads.
        serviceController.destroy();
        push.stop();
        api.stop();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 30 seconds, idling the main looper each round so callbacks
     * posted from socket threads run; on timeout the assertion fails with "timed out: " and the
     * given label.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * true picks the first alarm whose operation starts a service, which is the reconnect; false
     * picks one whose operation is not a service intent, which the heartbeat test uses. Returns
     * null when none matches.
     */
    static ShadowAlarmManager.ScheduledAlarm alarm(boolean service) {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).isServiceIntent() == service) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Each call consumes started-service intents from the shadow's queue, skipping those without
     * IMService.COMMAND, and returns the first command or null once the queue is empty.
     */
    private Intent nextServiceCommand() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.hasExtra(IMService.COMMAND)) {
                return intent;
            }
        }
        return null;
    }

    private void awaitPush(long mid, String content) throws InterruptedException {
        assertTrue(mid > 0);
        // Waits for both the server seeing the ack and the listener being called, then checks only
        // the first Bundle, so each test relies on a single push having arrived.
        await("push acked and observed", () -> push.isAcked(mid) && !observed.isEmpty());
        Bundle bundle = observed.get(0);
        assertEquals(ChannelType.PUSH, bundle.getSerializable("bundle_channel_type"));
        assertEquals(content, ((PushMessage) bundle.getSerializable("bundle_channel_msg")).content);
    }

    @Test
    public void heartbeatsAndAPushBecomesANotificationThatOpensItsPage() throws Exception {
        // Firing the heartbeat alarm delivers its intent; after the idle the resulting command
        // sits in the started-service queue and is handed to the service, whose beat the server
        // counts.
        await("heartbeat alarm", () -> alarm(false) != null);
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm(false));
        shadowOf(Looper.getMainLooper()).idle();
        serviceController.get().onStartCommand(nextServiceCommand(), 0, 1);
        await("hi answered", () -> push.getHeartbeats() == 1);

        // The arguments are title, content, schema and extra.
        long mid = push.push("课程提醒", "今天的课开始了", "ubabe://messages", "extra info");
        awaitPush(mid, "今天的课开始了");
        Intent received = null;
        // If several matching broadcasts were sent, the last one is kept.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("demo.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                received = intent;
            }
        }
        assertNotNull(received);
        assertEquals("ubabe://messages", received.getStringExtra("schema"));

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) mid);
        assertEquals("课程提醒", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void relinksAfterADropAndJoinsAPushSplitInItsHeader() throws Exception {
        // Closing the links from the server side makes the client schedule a reconnect alarm,
        // which is then delivered by hand as in the stale-token test.
        push.dropLinks();
        await("reconnect alarm", () -> alarm(true) != null);
        serviceController.get().onStartCommand(shadowOf(alarm(true).operation).getSavedIntent(), 0, 1);
        await("second login", () -> push.getLogins() == 2);

        // With splitAt set, the server writes the next push frame in two pieces, so the client's
        // decoder has to keep the first few bytes until the rest arrives.
        push.splitAt = 5;
        awaitPush(push.push("", "拆开的推送", "ubabe://messages", ""), "拆开的推送");
    }

    /**
     * Builds a header of one byte, a fixed int and the body length, then a zero-filled body:
     * frame(20) is 9 + 20 = 29 bytes.
     */
    private static byte[] frame(int bodyLength) {
        return ByteBuffer.allocate(9 + bodyLength).put((byte) 1).putInt(1234567891).putInt(bodyLength).array();
    }

    @Test
    public void decoderHandsOnWholeFramesAndKeepsAPartialHeader() {
        byte[] first = frame(20);
        byte[] second = frame(30);
        FrameDecoder decoder = new FrameDecoder();
        // Feeds the first frame (29 bytes) plus the first 4 bytes of the second (39 bytes long);
        // decode reports one whole frame and must hold the 4 header bytes back.
        assertTrue(decoder.decode(ByteBuffer.allocate(first.length + 4).put(first).put(second, 0, 4)));
        assertEquals(1, decoder.getDecodedBuffers().size());
        // A decoded buffer's position equals the whole frame's length, header included.
        assertEquals(first.length, decoder.getDecodedBuffers().get(0).position());
        decoder.clearDecodedBuffers();
        // The remaining 35 bytes complete the second frame together with the held 4, giving one
        // 39-byte buffer.
        assertTrue(decoder.decode(ByteBuffer.allocate(second.length - 4).put(second, 4, second.length - 4)));
        assertEquals(second.length, decoder.getDecodedBuffers().get(0).position());
    }

    @Test
    public void dataBufferReadsALengthPrefixedBlockBack() {
        DataBuffer buffer = new DataBuffer(16);
        // The string goes in as a block that readDataBuffer reads back whole, after which the int
        // written next is still in place.
        buffer.writeSourceBytes("abc".getBytes(StandardCharsets.UTF_8));
        buffer.writeInt(7);
        buffer.flip();
        assertEquals("abc", buffer.readDataBuffer().readString(3));
        assertEquals(7, buffer.readInt());
    }

    @Test
    public void anAppRegisteredAgainLinksAgainAndKeepsItsListener() throws Exception {
        // Re-registering with a new provider opens a second link; the push arriving afterwards
        // shows the observer registered in setUp survived unRegisterApp.
        SvenPush.getInstance().unRegisterApp();
        SvenPush.getInstance().registerApp(app, new PushInfoProvider());
        await("second login", () -> push.getLogins() == 2);
        awaitPush(push.push("", "再次注册后的推送", "ubabe://messages", ""), "再次注册后的推送");
    }

    @Test
    public void aRefusedLinkClosesItsSelector() throws Exception {
        // Takes the port of a socket that is closed at once, so the connect below is refused.
        LongLinkConnectObject address = new LongLinkConnectObject();
        address.ip = "127.0.0.1";
        try (ServerSocket closed = new ServerSocket(0)) {
            address.port = closed.getLocalPort();
        }
        List<Throwable> caught = new CopyOnWriteArrayList<>();
        SocketThread thread = new SocketThread(address, new ChannelHandler() {
            @Override
            public void channelConnected() {
            }

            @Override
            public void channelDisconnected() {
            }

            @Override
            public void messageReceived(ByteBuffer buffer) {
            }

            @Override
            public void exceptionCaught(SocketChannel channel, Throwable cause) {
                caught.add(cause);
            }
        });
        // doConnect returns false, the handler sees exactly one exception, and the private
        // selector field is read by reflection to check it was closed.
        assertFalse(thread.doConnect());
        assertEquals(1, caught.size());
        Field selector = SocketThread.class.getDeclaredField("selector");
        selector.setAccessible(true);
        assertFalse(((Selector) selector.get(thread)).isOpen());
    }

    @Test
    public void getuiClientIdIsBoundAndItsMessageRouted() throws Exception {
        // Built directly rather than started by the app, so the test calls its callbacks itself.
        IgIntentService ig = Robolectric.buildService(IgIntentService.class).create().get();
        // The client id is bound on the server, stored in push_bindings under apns_token; the
        // store is read under its own lock because the server's threads write it.
        ig.onReceiveClientId(ig, "cid-42");
        await("push bound", () -> {
            synchronized (api.store) {
                return api.store.find("push_bindings", "apns_token", "cid-42") != null;
            }
        });

        GTTransmitMessage message = new GTTransmitMessage();
        message.setPayload("{\"schema\":\"ubabe://messages\"}".getBytes(StandardCharsets.UTF_8));
        ig.onReceiveMessageData(ig, message);
        // not in the foreground: home first, then the page (Robolectric hands the latest first)
        assertEquals(MessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
