/*
 * Drives the login screens and UserSession against an ApiServer started anew for each test. The
 * tests cover phone-and-code login, password login, the fetches that follow a session (user info,
 * backend and frontend config, push binding), the redirect of a new user without a baby to the
 * profile editor, and how a token made stale by a later login ends the session. Each test begins
 * with the activity stack finished and the session logged out. It then acts through clicks or
 * direct UserSession calls and waits with await. Assertions read both the UI (toasts, dialogs,
 * started intents) and the server's in-memory store.
 */
package com.alvilia.ubabe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ActivityStack;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;
import com.alvilia.ubabe.core.message.SysMsgManager;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.splash.SplashActivity;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login by code, password and WeChat; the session's follow-ups; a stale token. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

    /**
     * Started in setUp and stopped in tearDown; tests seed its store (SMS codes, red dots, tokens)
     * and read back what the app wrote there.
     */
    private ApiServer server;

    /** Idles the main looper until the condition holds (real HTTP answers arrive on it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A deadline of 30 seconds of wall time; once it passes, the assertion fails the test
        // instead of letting it loop forever on a condition that never comes true.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper so that callbacks posted by background work
            // reach the app; the short sleep gives those threads time to post more before the next
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        // screens of earlier tests would answer a login with config fetches of their own
        ActivityStack.finishAll();
        server = ApiServer.start(0);
        // load reads any persisted session into the singleton before logout clears it, so a
        // session saved by an earlier test cannot leave this one logged in.
        UserSession.getInstance().load();
        UserSession.getInstance().logout();
    }

    @After
    public void tearDown() {
        // Only the server is stopped here; the UserSession singleton keeps its state, which is why
        // setUp logs out.
        server.stop();
    }

    /**
     * Sets the text of an EditText found by id; the activity's click handlers read these fields
     * when they validate the form.
     */
    private static void type(PhoneLoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneAndCodeLogIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist. With
        // the phone field empty, the toast is checked without waiting, so the send-code button is
        // refused before any request is made.
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        login.findViewById(R.id.send_code_button).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.phone_edit_text, "13900000009");
        // A phone but no code: the login button is stopped by the missing-code check, again
        // synchronously.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.send_code_button).performClick();
        // The success toast appears only after the server answers, so this waits for it; by then
        // the server's store holds the code it issued for this phone.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.store.smsCodes.get("13900000009");
        assertNotNull(code);

        // Picks a code that cannot match the issued one: if the server issued 0000, 1111 is typed,
        // otherwise 0000.
        type(login, R.id.code_edit_text, code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.login_button).performClick();
        // The server rejects the wrong code, the app shows its error toast, and the session stays
        // logged out.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.getInstance().isLoggedIn());

        type(login, R.id.code_edit_text, code);
        login.findViewById(R.id.login_button).performClick();
        // On success the login screen finishes itself, and the session carries a user id.
        await(() -> login.isFinishing());
        assertTrue(UserSession.getInstance().isLoggedIn());
        String userId = UserSession.getInstance().getUserId();
        // That id must equal the user_id of the users row the server stores for this phone.
        assertEquals(userId, server.store.find("users", "phone", "13900000009").getString("user_id"));
        // the session change binds this device's push to the new user
        await(() -> server.store.find("push_bindings", "user_id", userId) != null);
    }

    @Test
    public void passwordAndWeixinLogIn() throws Exception {
        // The third-party login button fails at once: its failure toast is read without waiting
        // and no session is set.
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_login_button).performClick();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isLoggedIn());

        // Switches the form from code mode to password mode, so login now asks for a password
        // instead of a code.
        login.findViewById(R.id.switch_mode_button).performClick();
        type(login, R.id.phone_edit_text, "13800000001");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.password_edit_text, "bad");
        login.findViewById(R.id.login_button).performClick();
        // the spinner shows while the request is out, and goes with the answer
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The server rejects the wrong password; by the time its error toast shows, the spinner
        // dialog must be closed.
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(login, R.id.password_edit_text, "123456");
        login.findViewById(R.id.login_button).performClick();
        await(() -> login.isFinishing());
        // The seeded account with this phone and password 123456 is user 1, the same user the
        // other tests log in as.
        assertEquals("1", UserSession.getInstance().getUserId());
    }

    @Test
    public void userInfoAndBackendConfigAreFetched() throws Exception {
        // Seeds a known code so that the test can log in through UserSession directly, skipping
        // both the screen and the send-code request.
        server.store.smsCodes.put("13800000001", "1234");
        UserSession.getInstance().loginByPhone(null, "13800000001", "1234");
        await(() -> UserSession.getInstance().isLoggedIn());
        // The profile fetched after login carries the seed data of user 1: the baby's name and the
        // user name are checked separately.
        AppSessionTracker.fetchUserInfo();
        await(() -> "小蓝".equals(UserSession.getInstance().getBabeInfo().name));
        assertEquals("小蓝妈妈", UserSession.getInstance().getUserInfo().userName);

        // The backend config fills the AuthorityManager singleton: relations maps relation ids to
        // names (id 1 is the mother), and authorityOptions holds two entries in the seed.
        AppSessionTracker.fetchBackendConfig();
        await(() -> AuthorityManager.getInstance().relations != null);
        assertEquals("妈妈", AuthorityManager.getInstance().relations.get(1));
        assertEquals(2, AuthorityManager.getInstance().authorityOptions.size());
    }

    @Test
    public void frontendConfigSetsRedDotsAndRoutesTheForcedPage() throws Exception {
        // A phone used by no other test in this file, so the login creates a fresh user without a
        // baby.
        server.store.smsCodes.put("13900000008", "1234");
        UserSession.getInstance().loginByPhone(null, "13900000008", "1234");
        await(() -> UserSession.getInstance().isLoggedIn());
        // A red dot for this user, dated now so it counts as unread. Nothing here fetches the
        // frontend config, so building HomeActivity must do it.
        server.store.insert("red_dots", "n", new com.alibaba.fastjson.JSONObject()
                .fluentPut("user_id", UserSession.getInstance().getUserId())
                .fluentPut("id", "mine_sys_msg").fluentPut("timestamp", System.currentTimeMillis()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowApplication app = shadowOf(home.getApplication());
        // a new user without a baby is sent to create the profile
        await(() -> {
            // getNextStartedActivity hands out each queued intent once, so repeated polls skip
            // other screens until the profile editor turns up or time runs out.
            Intent next = app.getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(EditProfileActivity.class.getName());
        });
        // When the redirect is seen, the config answer has also set the system-message dot.
        assertTrue(SysMsgManager.getInstance().message.hasUnread());
    }

    @Test
    public void newUserIsSentToCreateTheProfileRightAfterLoggingIn() throws Exception {
        // Home is already open before the login starts, so the redirect must come from the session
        // change rather than from Home's own startup.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        server.store.smsCodes.put("13900000006", "1234");
        UserSession.getInstance().loginByPhone(null, "13900000006", "1234");
        ShadowApplication app = shadowOf(home.getApplication());
        await(() -> {
            Intent next = app.getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(EditProfileActivity.class.getName());
        });
    }

    @Test
    public void staleTokenLogsOutToTheSplash() throws Exception {
        server.store.smsCodes.put("13800000001", "1234");
        UserSession.getInstance().loginByPhone(null, "13800000001", "1234");
        await(() -> UserSession.getInstance().isLoggedIn());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // a login elsewhere makes this token stale
        server.store.issueToken(server.store.find("users", "user_id", "1"));
        ShadowApplication app = shadowOf(home.getApplication());
        // Empties the queue of started intents so that, after the logout, exactly what it launched
        // can be checked.
        while (app.getNextStartedActivity() != null) {
            // drop the activities started so far
        }
        // This request still carries the old token; the server's answer to it makes the app log
        // out.
        AppSessionTracker.fetchUserInfo();
        await(() -> !UserSession.getInstance().isLoggedIn());
        // The logout finishes the open Home screen and starts the splash screen; the final null
        // check proves that nothing else was launched.
        assertTrue(home.isFinishing());
        Intent next = app.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }
}
