/*
 * Robolectric tests of the app start. The launcher intent leads to the splash, which starts
 * HomeActivity and finishes, and home's three tab buttons switch a single visible fragment. A
 * first back press shows a toast and a second one finishes. Recreation keeps one instance of each
 * restored fragment. Once the privacy notice is accepted, home shows the startup dialog with the
 * tip loaded from the API server, and only once.
 */
package com.alvilia.ubabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;
import com.alvilia.ubabe.home.DaKaListActivity2;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.home.HomeFragment;
import com.alvilia.ubabe.home.PrivacyNoticeActivity;
import com.alvilia.ubabe.home.fragment.MineFragment;
import com.alvilia.ubabe.lessonlist.CampListFragment;
import com.alvilia.ubabe.login.LoginSessionTest;
import com.alvilia.ubabe.splash.SplashActivity;

import java.time.Duration;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, splash, home with its three tabs, the privacy notice and the back key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns the one visible fragment, or null if none is visible, and fails the test when two
     * are visible at once.
     */
    static Fragment shownFragment(HomeActivity home) {
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void launcherGoesThroughSplashToHomeAndItsTabs() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve inside this package and point at the splash.
        assertEquals(BuildInfo.APPLICATION_ID, app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Three seconds of fake time let the splash's pending start of home run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Home is built with the very intent the splash started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // first start: the privacy notice comes up over home
        assertEquals(PrivacyNoticeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shownFragment(home) instanceof HomeFragment);

        home.findViewById(R.id.tab_radio_course).performClick();
        // Idling lets the tab switch's fragment transaction run on the main looper before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(home) instanceof CampListFragment);
        home.findViewById(R.id.tab_radio_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(home) instanceof MineFragment);
        home.findViewById(R.id.tab_radio_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(home) instanceof HomeFragment);

        // back once toasts, a second press within 3 s finishes
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Counts the fragments of the given type in the activity's fragment manager.
     */
    private static int count(FragmentActivity activity, Class<?> type) {
        int n = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void recreatedHomeAndCheckInListKeepTheirRestoredFragments() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.tab_radio_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and rebuilds it from saved state, so the fragment manager
        // brings back its fragments. The counts of 1 below catch a second instance added beside a
        // restored one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = controller.get();
        assertTrue(shownFragment(home) instanceof MineFragment);
        home.findViewById(R.id.tab_radio_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(home) instanceof HomeFragment);
        assertEquals(1, count(home, HomeFragment.class));
        assertEquals(1, count(home, MineFragment.class));

        // DaKaListActivity2 hosts a HomeFragment too, and recreating it must not duplicate it.
        ActivityController<DaKaListActivity2> daka = Robolectric.buildActivity(DaKaListActivity2.class).setup();
        daka.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(daka.get(), HomeFragment.class));
    }

    @Test
    public void acceptedPrivacyNoticeDoesNotShowAgainAndTheStartupDialogShowsOnce() throws Exception {
        // Port 0 picks a free port; the server only has to serve the config fetch below.
        ApiServer server = ApiServer.start(0);
        AppSessionTracker.fetchBackendConfig();
        // fetchBackendConfig returns before the reply arrives, so await polls until the tip holds
        // the server's text.
        LoginSessionTest.await(() -> "欢迎使用！\n报名训练营，和孩子一起每天打卡。".equals(AuthorityManager.getInstance().tip));
        server.stop();
        PrivacyNoticeActivity notice = Robolectric.buildActivity(PrivacyNoticeActivity.class).setup().get();
        // Back alone must not dismiss the notice.
        notice.onBackPressed();
        assertFalse("the notice needs an answer", notice.isFinishing());
        notice.findViewById(R.id.privacy_accept_button).performClick();
        assertTrue(notice.isFinishing());
        assertTrue(PrivacyNoticeActivity.isPrivacyAccepted());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the notice accepted, home starts no further activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog startup = ShadowDialog.getLatestDialog();
        assertTrue(startup.isShowing());
        // The dialog shows the same tip text fetched from the server.
        assertEquals(AuthorityManager.getInstance().tip, ((TextView) startup.findViewById(R.id.content)).getText().toString());
        // the next start does not show it again
        Robolectric.buildActivity(HomeActivity.class).setup();
        // assertSame proves the second home created no new dialog.
        assertSame(startup, ShadowDialog.getLatestDialog());
    }
}
