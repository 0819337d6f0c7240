/*
 * Exercises the Mine tab of HomeActivity, SettingActivity, the web shell and routes handled by
 * Router, against an ApiServer started for each test and a logged-out UserSession. Tests reach
 * screens either by clicking and reading the intents the app started, or by building the target
 * activity from such an intent. They wait on server answers with LoginSessionTest.await.
 * Robolectric's started-activity queue hands out each intent once, so the drain loops empty it
 * first and later checks see only new launches.
 */
package com.alvilia.ubabe.mine;

import static com.alvilia.ubabe.login.LoginSessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.App;
import com.alvilia.ubabe.core.AppConfig;
import com.alvilia.ubabe.core.AppWrapDataActivity;
import com.alvilia.ubabe.core.WebshellActivity;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.login.PhoneLoginActivity;
import com.alvilia.ubabe.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab, settings, the web shell and the router's own routes. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {

    /**
     * Started for each test; seed data such as user 1 is edited through its store before the
     * screens read it.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        // Loads and then clears the persisted session, so each test begins logged out.
        UserSession.getInstance().load();
        UserSession.getInstance().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the class name of the next intent queued on the application, or null when none is
     * left; each call removes one intent from the queue.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void mineTabLogsInAndShowsTheServersData() throws Exception {
        // Gives user 1 a coupon text that the Mine tab must show after login.
        server.store.find("users", "user_id", "1").put("soon_coupon_text", "2张优惠券即将过期");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_radio_mine).performClick();
        // The Mine content may not exist right after the click, so this waits until its
        // not-logged-in group can be found.
        await(() -> home.findViewById(R.id.not_login_view_group) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.not_login_view_group).getVisibility());
        while (next(home) != null) {
            // drop the screens started so far
        }
        // Login from the tab starts PhoneLoginActivity. The intent is kept and used to build that
        // screen, so the screen receives any extras the tab set.
        home.findViewById(R.id.login_button).performClick();
        Intent intent = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(PhoneLoginActivity.class.getName(), intent.getComponent().getClassName());

        server.store.smsCodes.put("13800000001", "1234");
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_edit_text)).setText("13800000001");
        ((EditText) login.findViewById(R.id.code_edit_text)).setText("1234");
        login.findViewById(R.id.login_button).performClick();
        // Checked at once after the click, before any answer has been delivered.
        assertTrue("spinner while the request runs", ShadowDialog.getLatestDialog().isShowing());
        TextView name = home.findViewById(R.id.user_name_text_view);
        // The user name appears on the still-open Home tab only after both the login and the
        // profile fetch complete, so waiting on it covers both.
        await(() -> name.getText().toString().equals("小蓝妈妈"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(login.isFinishing());
        assertEquals(View.GONE, home.findViewById(R.id.not_login_view_group).getVisibility());
        assertFalse(home.findViewById(R.id.root_view).getBackground() instanceof ColorDrawable);
        assertEquals("2张优惠券即将过期", ((TextView) home.findViewById(R.id.soon_coupon_tv)).getText().toString());
        // The birthday comes from the seed baby of user 1 and is shown as year-month-day.
        assertEquals("2018-03-12", ((TextView) home.findViewById(R.id.birthday_text_view)).getText().toString());

        // Settings and the service page each start one screen, and next reads them in click order.
        home.findViewById(R.id.tv_mine_set).performClick();
        assertEquals(SettingActivity.class.getName(), next(home));
        home.findViewById(R.id.tv_mine_service).performClick();
        assertEquals(WebshellActivity.class.getName(), next(home));

        // a user without a course is offered enrolment instead of the share list
        UserSession.getInstance().getUserInfo().campNum = 0;
        // Only the cached user info was changed and the dialog is checked without waiting, so the
        // card decides from the session alone, with no request.
        home.findViewById(R.id.wd_share_card).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals("您还没有课程，先去报名课程吧", ((TextView) tips.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void settingsClearCacheOpenPagesAndLogOut() throws Exception {
        server.store.smsCodes.put("13800000001", "1234");
        UserSession.getInstance().loginByPhone(null, "13800000001", "1234");
        await(() -> UserSession.getInstance().isLoggedIn());
        // Writes a file of 3 * 1024 bytes into the picture cache folder, so the settings screen
        // has a known size to show as 3K.
        File cached = new File(App.getInstance().getCacheDir(), "picasso-cache/a");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.txt_setting_cache_size);
        assertEquals("3K", size.getText().toString());
        // The handler is called directly and completes synchronously: the file is gone, the label
        // reads 0K and the done toast shows, all without waiting.
        settings.onClearCache(size);
        assertFalse(cached.exists());
        assertEquals("0K", size.getText().toString());
        assertEquals("清理完成。", ShadowToast.getTextOfLatestToast());

        // The terms page is started with the app's web URL in its url extra.
        settings.onUserTerm(null);
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppConfig.getWebUrl(), page.getStringExtra("url"));
        // Ten taps on the title text are enough to start AppWrapDataActivity.
        for (int i = 0; i < 10; i++) {
            settings.findViewById(R.id.title_bar_text_view).performClick();
        }
        Intent data = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppWrapDataActivity.class.getName(), data.getComponent().getClassName());
        AppWrapDataActivity wrap = Robolectric.buildActivity(AppWrapDataActivity.class, data).setup().get();
        String text = ((TextView) wrap.findViewById(R.id.app_data_text_view)).getText().toString();
        // Its text lists the user id and the server URL the app talks to; the text is also passed
        // as the failure message, so a failure shows what was displayed.
        assertTrue(text, text.contains("用户：1\n") && text.contains(server.getUrl()));

        // Logout clears the session at once, finishes settings and starts the splash screen.
        settings.onLogout(null);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webShellAndRouterRoutes() {
        // The toast routes need no server; each one shows its text parameter.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The text value is percent-encoded UTF-8 and must be decoded before it is shown.
        Router.route(home, "ubabe://toast?text=" + "%E4%BD%A0%E5%A5%BD");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // An unknown route name falls back to the unsupported-action toast.
        Router.route(home, "ubabe://noSuchPage?x=1");
        assertEquals(home.getString(R.string.unsupported_action), ShadowToast.getTextOfLatestToast());
        // a value holding '=' stays whole, and an empty value is no fault
        Router.route(home, "ubabe://toast?text=a=b&from=");
        // Only the first '=' of a pair splits the name from the value, so text is a=b, and from is
        // present with an empty value.
        assertEquals("a=b", ShadowToast.getTextOfLatestToast());

        while (next(home) != null) {
            // drop the screens started so far
        }
        // The app route takes an encoded URI and starts an activity from the home activity whose
        // data is that URI, decoded.
        Router.route(home, "ubabe://app?app_uri=" + "https%3A%2F%2Fexample.org%2Fa");
        assertEquals("https://example.org/a", shadowOf(home).getNextStartedActivity().getDataString());
        // The zfbd route opens the web shell as a form page, marked by the biao_dan extra; its
        // intent lands on the application's queue.
        Router.route(home, "ubabe://zfbd?url=" + AppConfig.getWebUrl());
        Intent intent = shadowOf(home.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("biao_dan", false));
        // Building the shell from that intent loads the given url in its WebView.
        WebshellActivity shell = Robolectric.buildActivity(WebshellActivity.class, intent).setup().get();
        WebView webView = shell.findViewById(R.id.web_view);
        assertEquals(AppConfig.getWebUrl(), shadowOf(webView).getLastLoadedUrl());
        // the submitted form hands on to a route, and the form page closes
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ubabe://toast?text=ok"));
        // Returning true means the WebView does not load the ubabe link itself; the route runs
        // instead, and the shell finishes.
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
        assertTrue(shell.isFinishing());
    }
}
