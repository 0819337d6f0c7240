/*
 * Drives the home feed, course tab, lesson list and detail, the check-in lists and the full-screen
 * video player against a local ApiServer that setUp starts fresh for each test and tearDown stops.
 * Every test begins logged out, and login() plants an SMS code in the server's store and signs in
 * with it. Replies arrive off the main looper, so await() alternates idling it with short real
 * sleeps until a condition holds. nextStarted() consumes one recorded start per call, and some
 * tests call it once before clicking to drop an earlier start.
 */
package com.alvilia.ubabe.lessondetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import com.alvilia.ubabe.core.widget.media.IjkVideoView;
import java.time.Duration;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;
import com.alvilia.ubabe.home.DaKaListActivity2;
import com.alvilia.ubabe.home.HomeActivity;
import com.alvilia.ubabe.lessonlist.LessonListActivity;
import com.alvilia.ubabe.mine.checkrecord.CheckRecordListActivity;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home feed, course tab, lesson list and detail with its check-ins, my check-ins, the check-in record. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    /**
     * Its store is read and written directly, to plant login codes and to check what the app's
     * requests changed.
     */
    private ApiServer server;

    static void await(BooleanSupplier condition) throws InterruptedException {
        // A 30 s wall-clock deadline. The assert fails with timed out once the deadline passes
        // while the condition is still false.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A new view of the list's row at position (the first header is -1). */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row view on each call. Position
        // counts from the first data row: with h headers, position p is adapter index p + h, so
        // with one header, -1 is that header.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    static Intent nextStarted() {
        // Each call removes the intent it returns, so two reads never give the same start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and tests build their URLs from getUrl().
        server = ApiServer.start(0);
        // Loading and then logging out leaves every test starting anonymous.
        UserSession.getInstance().load();
        UserSession.getInstance().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String phone) throws Exception {
        // Logging out first lets a second call switch users within one test. The code 1234 is
        // planted for the phone before the login request uses it.
        UserSession.getInstance().logout();
        server.store.smsCodes.put(phone, "1234");
        UserSession.getInstance().loginByPhone(null, phone, "1234");
        await(() -> UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void homeFeedShowsGroupsAndACardOpensItsCamp() throws Exception {
        login("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView feed = home.findViewById(R.id.home_list_view);
        // Three groups arrive: the camps, a lesson card and a free group.
        await(() -> feed.getAdapter().getCount() == 3);
        // Drops the next recorded start, if any, so the read after the click gets the click's
        // intent.
        nextStarted();

        View camps = row(feed, 0);
        assertEquals("精品训练营", ((TextView) camps.findViewById(R.id.title_text_view)).getText().toString());
        ViewGroup rows = camps.findViewById(R.id.camps_view_group);
        assertEquals(3, rows.getChildCount()); // two camps and a divider
        // The first camp shows the enrolled label, and the second, past the divider, shows the
        // enroll one.
        assertEquals("已报名", ((TextView) rows.getChildAt(0).findViewById(R.id.enroll_button)).getText().toString());
        assertEquals("去报名", ((TextView) rows.getChildAt(2).findViewById(R.id.enroll_button)).getText().toString());
        // A camp row opens its lesson list with camp_id 1.
        rows.getChildAt(0).performClick();
        Intent camp = nextStarted();
        assertEquals(LessonListActivity.class.getName(), camp.getComponent().getClassName());
        assertEquals("1", camp.getStringExtra("camp_id"));

        View pag = row(feed, 1);
        assertEquals("第一课：认识绘本", ((TextView) pag.findViewById(R.id.pag_text_view_1)).getText().toString());
        // The lesson card's button opens that lesson's detail with lesson_id 1.
        pag.findViewById(R.id.pag_button_1).performClick();
        Intent lesson = nextStarted();
        assertEquals(LessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("1", lesson.getStringExtra("lesson_id"));

        // the free group's card hides the original price
        View free = row(feed, 2);
        assertEquals(View.GONE, ((ViewGroup) free.findViewById(R.id.camps_view_group)).getChildAt(0)
                .findViewById(R.id.original_price_text_view).getVisibility());
    }

    @Test
    public void courseTabListsTheUsersCampsAndACampItsLessons() throws Exception {
        // Logged out, the course tab shows its empty view. The idle runs the tab switch before the
        // wait.
        HomeActivity anonymous = Robolectric.buildActivity(HomeActivity.class).setup().get();
        anonymous.findViewById(R.id.tab_radio_course).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> anonymous.findViewById(R.id.camp_list_empty_view).getVisibility() == View.VISIBLE);

        login("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_radio_course).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView camps = home.findViewById(R.id.camp_list_view);
        // The logged-in user has one camp, and an item click opens its lesson list.
        await(() -> camps.getAdapter().getCount() == 1);
        nextStarted();
        camps.performItemClick(row(camps, 0), 0, 0);
        Intent campIntent = nextStarted();
        assertEquals(LessonListActivity.class.getName(), campIntent.getComponent().getClassName());

        LessonListActivity lessons = Robolectric.buildActivity(LessonListActivity.class, campIntent).setup().get();
        ListView list = lessons.findViewById(R.id.list_view);
        // Row 1 of three is the second lesson. Clicking it passes both camp_id 1 and lesson_id 2
        // to the detail.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("第二课：讲故事", ((TextView) row(list, 1).findViewById(R.id.lesson_name_text_view)).getText().toString());
        list.performItemClick(row(list, 1), 1, 1);
        Intent lesson = nextStarted();
        assertEquals(LessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("1", lesson.getStringExtra("camp_id"));
        assertEquals("2", lesson.getStringExtra("lesson_id"));

        // a camp the user has not joined: the server refuses, the list stays empty
        LessonListActivity other = Robolectric.buildActivity(LessonListActivity.class,
                new Intent().putExtra("camp_id", "2")).setup().get();
        // The refusal leaves the empty view and a toast asking the user to enroll first.
        await(() -> other.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("请先报名该训练营", ShadowToast.getTextOfLatestToast());
    }

    private LessonDetailActivity lesson(String lessonId) throws Exception {
        // Opens the detail for camp 1 and waits until the wrapped adapter's check-in list is set,
        // which marks the load as done. The list has headers, hence the unwrapping of
        // HeaderViewListAdapter.
        LessonDetailActivity detail = Robolectric.buildActivity(LessonDetailActivity.class,
                new Intent().putExtra("camp_id", "1").putExtra("lesson_id", lessonId)).setup().get();
        ListView list = detail.findViewById(R.id.list_view);
        await(() -> ((LessonDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDakaList() != null);
        return detail;
    }

    @Test
    public void lessonShowsImagesVideosAndCheckInsThatCanBeLikedAndDeleted() throws Exception {
        login("13800000001");
        // The backend config fills the authority options that the privacy menu's values come from.
        AppSessionTracker.fetchBackendConfig();
        await(() -> !AuthorityManager.getInstance().authorityOptions.isEmpty());
        LessonDetailActivity detail = lesson("1");
        ListView list = detail.findViewById(R.id.list_view);
        // two text images, the title, two check-ins (the other user's private one is not listed)
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Row 4, the other user's check-in, starts with three likes. Liking it makes four,
        // disables the button and updates the server's row.
        View theirs = row(list, 4);
        assertEquals("乐乐爸爸", ((TextView) theirs.findViewById(R.id.nick_name_text_view)).getText().toString());

        TextView zan = theirs.findViewById(R.id.zan_text_view);
        assertEquals("3", zan.getText().toString());
        zan.performClick();
        await(() -> "4".equals(zan.getText().toString()));
        assertFalse(zan.isEnabled());
        assertEquals(4, server.store.find("tweets", "tweet_id", "1").getIntValue("zan_num"));
        // The other user's check-in offers no more menu.
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.more_button).getVisibility());

        // the video heads the list and opens the player
        ((ViewGroup) row(list, -1)).getChildAt(0).performClick();
        // The first child opens FullVideoActivity with the video's URL on this server.
        Intent video = nextStarted();
        assertEquals(FullVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.getUrl() + "/files/lesson1.mp4", video.getStringExtra(FullVideoActivity.EXTRA_VIDEO_URL));

        // the user's own check-in: make it private, then delete it
        View mine = row(list, 3);
        // Menu item 1 sets the check-in's authority to the second option's value, as the server's
        // row then shows.
        mine.findViewById(R.id.more_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String onlyMe = AuthorityManager.getInstance().authorityOptions.get(1).value;
        await(() -> onlyMe.equals(server.store.find("tweets", "tweet_id", "2").getString("authority")));
        // The row is fetched again because row() builds a new view. Item 2 asks to delete and the
        // positive button confirms, dropping one row and the server's record.
        row(list, 3).findViewById(R.id.more_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 4);
        assertNull(server.store.find("tweets", "tweet_id", "2"));

        // a lesson without check-ins shows the empty row
        LessonDetailActivity empty = lesson("2");
        ListView emptyList = empty.findViewById(R.id.list_view);
        // Two text images, the title and the empty row, which is a bare TextView.
        assertEquals(3, emptyList.getAdapter().getCount() - emptyList.getHeaderViewsCount());
        assertEquals("暂无打卡", ((TextView) row(emptyList, 2)).getText().toString());
    }

    @Test
    public void myCheckInsListOwnOnesAndWithoutAnyLeadToTheCourseTab() throws Exception {
        login("13800000001");
        DaKaListActivity2 mine = Robolectric.buildActivity(DaKaListActivity2.class).setup().get();
        ListView list = mine.findViewById(R.id.home_list_view);
        // The user's own list holds one check-in.
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        assertEquals("小蓝第一次自己翻绘本。", ((TextView) row(list, 0).findViewById(R.id.daka_content_text_view)).getText().toString());

        CheckRecordListActivity record = Robolectric.buildActivity(CheckRecordListActivity.class).setup().get();
        ListView records = record.findViewById(R.id.list_view);
        // The record lists three lessons: the first is checked, with its status text beginning
        // with the checked label, and the second is not.
        await(() -> records.getAdapter().getCount() == 3);
        assertTrue(((TextView) row(records, 0).findViewById(R.id.check_status_text_view)).getText().toString().startsWith("已打卡"));
        assertEquals("未打卡", ((TextView) row(records, 1).findViewById(R.id.check_status_text_view)).getText().toString());

        // A user with no check-ins gets the empty view, and its button finishes the screen.
        login("13900000007");
        DaKaListActivity2 none = Robolectric.buildActivity(DaKaListActivity2.class).setup().get();
        await(() -> none.findViewById(R.id.home_empty_view).getVisibility() == View.VISIBLE);
        none.findViewById(R.id.home_empty_button).performClick();
        assertTrue(none.isFinishing());
    }

    static void swipe(View view, float x0, float y0, float x1, float y1) {
        // Sends a down, five evenly spaced moves 10 ms apart and an up at 60 ms, all stamped from
        // the current uptime. Going from 0.2 to 0.7 of the width, each move advances 0.1 of it.
        // Coordinates are relative to the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void firstVolumeSwipeStartsFromTheCurrentVolume() throws Exception {
        String url = server.getUrl() + "/files/lesson1.mp4";
        // The shadow player is given a 10000 ms length and a 100 ms preparation delay for the
        // lesson's URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(10000, 100));
        FullVideoActivity player = Robolectric.buildActivity(FullVideoActivity.class,
                new Intent().putExtra(FullVideoActivity.EXTRA_VIDEO_URL, url).putExtra(FullVideoActivity.EXTRA_VIDEO_IMG_URL, "")).setup().get();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 3. A swipe up over half the height on the right side adds half the
        // maximum, so the result is 3 plus max/2 rather than max/2 counted from zero.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        View area = player.findViewById(R.id.gesture_detection_area);
        int w = area.getWidth(), h = area.getHeight();
        swipe(area, w * 0.9f, h * 0.9f, w * 0.9f, h * 0.4f);
        assertEquals(3 + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void videoPlaysPausesSeeksAndGoesFullScreen() throws Exception {
        String url = server.getUrl() + "/files/lesson1.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(10000, 100));
        ActivityController<FullVideoActivity> controller = Robolectric.buildActivity(FullVideoActivity.class,
                new Intent().putExtra(FullVideoActivity.EXTRA_VIDEO_URL, url).putExtra(FullVideoActivity.EXTRA_VIDEO_IMG_URL, "")).setup();
        FullVideoActivity player = controller.get();
        IjkVideoView video = player.findViewById(R.id.video_view);
        CompoundButton pause = player.findViewById(R.id.pause_or_resume_button);
        SeekBar seekBar = player.findViewById(R.id.progress_seek_bar);
        // 200 ms is past the 100 ms preparation delay. The bar's max is the length in seconds, 10,
        // and the label reads 00:10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // prepared and paused; asked to play before it was ready, it starts on its own
        assertEquals(10, seekBar.getMax());
        assertEquals("00:10", ((TextView) player.findViewById(R.id.max_progress_text_view)).getText().toString());
        // Play was asked for before preparation finished. It starts by itself, and the pause
        // button shows playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(video.isPlaying());
        assertFalse(pause.isChecked());
        // About two seconds of playback moves the bar to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, seekBar.getProgress());

        pause.performClick();
        assertFalse(video.isPlaying());
        // While paused, the position holds across a second of looper time.
        int paused = video.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(paused, video.getCurrentPosition());

        // The stop-tracking callback seeks to 7 s, which is 7000 ms, and updates the
        // current-position label.
        seekBar.setProgress(7);
        player.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7000, video.getCurrentPosition());
        assertEquals("00:07", ((TextView) player.findViewById(R.id.current_progress_text_view)).getText().toString());

        // a swipe right across half the area seeks half the time left; one up on the right half raises the volume
        View area = player.findViewById(R.id.gesture_detection_area);
        int w = area.getWidth(), h = area.getHeight();
        // From 7000 ms, 3000 ms remain. Half the width seeks half of that, 1500 ms, landing at
        // 8500 after the 250 ms idle.
        swipe(area, w * 0.2f, h * 0.5f, w * 0.7f, h * 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(8500, video.getCurrentPosition());
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // From zero, the same upward swipe as the volume test gives max/2.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        swipe(area, w * 0.9f, h * 0.9f, w * 0.9f, h * 0.4f);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The play button resumes playback after the gestures.
        player.findViewById(R.id.player_play_btn).performClick();
        assertTrue(video.isPlaying());

        // Full screen requests landscape, sets FLAG_FULLSCREEN and pauses.
        player.findViewById(R.id.full_screen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse("switching pauses", video.isPlaying());
        // Qualifiers are switched by hand so the configuration reads as landscape from here on.
        RuntimeEnvironment.setQualifiers("+land");
        // locked, back only reminds to unlock
        player.findViewById(R.id.player_lock_btn).performClick();
        player.onBackPressed();
        assertEquals("请先点击左边解锁按钮进行解锁", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // Once unlocked, back leaves full screen instead of finishing: the screen is portrait
        // again and the flag is cleared.
        player.findViewById(R.id.player_lock_btn).performClick();
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // leaving by the title's back button releases the player
        player.findViewById(R.id.title_bar_back_button).performClick();
        // After teardown the view reports a duration of -1.
        controller.pause().stop().destroy();
        assertEquals(-1, video.getDuration());
    }
}
