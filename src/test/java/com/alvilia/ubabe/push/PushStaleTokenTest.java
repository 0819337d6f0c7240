/*
 * Starts the app with an expired authorization already stored, so the push service's first address
 * lookup is refused and only a reconnect alarm is left behind. The test then logs the user in
 * again and hands that alarm's saved intent to the service, which links and logs in. A final push
 * checks that a notification titled with the pushed title appears under the message id. The bound
 * service, the polling helper and the alarm lookup are PushTest's statics, and tearDown destroys
 * that service before stopping both servers.
 */
package com.alvilia.ubabe.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.alvilia.ubabe.core.helper.PrefsHelper;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;
import pushserver.PushServer;

/**
 * An app started with a token the server no longer knows: the long link's address lookup fails
 * and is retried, and the link comes with the next lookup after the user logs in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushTest.BoundApp.class)
public class PushStaleTokenTest {

    /**
     * Used only to reach the NotificationManager at the end.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;

    @After
    public void tearDown() throws Exception {
        // BoundApp.service was set when the app bound the push service during startup; destroying
        // it first closes the link before the servers it talks to go away.
        PushTest.BoundApp.service.destroy();
        PushServer.get().stop();
        api.stop();
        // The pause lets background socket and HTTP threads post their last callbacks, which the
        // idle then runs so they do not spill into the next test.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void staleTokenAtStartLinksOnceTheUserLogsInAgain() throws Exception {
        // Port 0 lets the server choose any free port.
        api = ApiServer.start(0);
        PushServer push = PushServer.get();
        // the expired session is in the preferences before the push service's bind goes through
        PrefsHelper.putString("authorization", "expired-token");
        // load reads the stored authorization into the session, so the pending bind looks the link
        // address up with the expired token.
        UserSession.getInstance().load();
        // alarm(true) finds an alarm whose operation is a service intent, which here is the
        // reconnect scheduled after the refused lookup; no login reached the push server.
        PushTest.await("reconnect after the refused lookup", () -> PushTest.alarm(true) != null);
        assertEquals(0, push.getLogins());

        // Asking for user info with the expired token makes the session log out, which the next
        // wait confirms.
        AppSessionTracker.fetchUserInfo();
        PushTest.await("logged out", () -> !UserSession.getInstance().isLoggedIn());
        // Registers code 1234 for this number so the phone login below is accepted.
        api.store.smsCodes.put("13800000001", "1234");
        UserSession.getInstance().loginByPhone(null, "13800000001", "1234");
        PushTest.await("logged in", () -> UserSession.getInstance().isLoggedIn());
        // Robolectric does not run alarms, so the reconnect is triggered by giving the alarm's
        // saved intent straight to the service's onStartCommand.
        PushTest.BoundApp.service.get().onStartCommand(shadowOf(PushTest.alarm(true).operation).getSavedIntent(), 0, 1);
        PushTest.await("login on the link", () -> push.getLogins() == 1);

        // push returns the message id, which the client also uses as the notification id, hence
        // the int casts below.
        long mid = push.push("课程提醒", "登录后的推送", "ubabe://messages", "");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        PushTest.await("push shown", () -> shadowOf(notifications).getNotification((int) mid) != null);
        Notification notification = shadowOf(notifications).getNotification((int) mid);
        assertEquals("课程提醒", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
