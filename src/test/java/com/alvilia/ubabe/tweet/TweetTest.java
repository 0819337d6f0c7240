/*
 * Exercises the check-in screens against a local ApiServer: setUp starts a fresh server and logs
 * user 1 in by SMS code, each test opens a page through Router or Robolectric's builder, then
 * drives views and dialogs and reads the server's store to confirm what was sent. waitFor idles
 * the main looper and polls so HTTP answers from background threads reach the views. Every read or
 * write of server.store is made while holding the store's lock, since the server handles requests
 * on its own threads. The tall screen qualifier gives the list room for all of a detail's rows,
 * which openDetail waits for.
 */
package com.alvilia.ubabe.tweet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;
import com.alvilia.ubabe.core.helper.registration.AppSessionTracker;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.feature.preview.media.PreviewMediaActivity;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.daka.daka.DakaActivity;
import com.alvilia.ubabe.daka.detail.DakaDetailActivity;
import com.alvilia.ubabe.lessondetail.FullVideoActivity;
import com.alvilia.ubabe.lessondetail.LessonDetailActivity;
import com.alvilia.ubabe.lessondetail.OssVideoUploader;
import com.limxing.xlistview.view.XListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import platform.face.EmojiImageSpan;

/** Check-ins: the detail with its comments, like, authority, delete, share and voice comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class TweetTest {

    /**
     * Static so tweet, login and the tests share the server that setUp replaces before each test.
     */
    static ApiServer server;

    /**
     * Unlike PushTest.await, idles before the first check, so an already true condition returns
     * after one idle; gives up after 30 seconds with an AssertionError naming the wait.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A fresh server and user 1 logged in. */
    static ApiServer login() throws Exception {
        // Port 0 lets the server choose a free port; its url is read later through getUrl.
        server = ApiServer.start(0);
        server.store.smsCodes.put("13800000001", "1234");
        // Logging out first drops any token issued by an earlier test's server before the new
        // login.
        UserSession.getInstance().logout();
        UserSession.getInstance().loginByPhone(null, "13800000001", "1234");
        waitFor("login", () -> UserSession.getInstance().isLoggedIn());
        return server;
    }

    /**
     * Returns null once the row is gone, which the delete test relies on.
     */
    static JSONObject tweet(String id) {
        synchronized (server.store) {
            return server.store.find("tweets", "tweet_id", id);
        }
    }

    @Before
    public void setUp() throws Exception {
        login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DakaDetailActivity openDetail(String tweetId) {
        // Router starts the activity from the application; the started intent is taken back and
        // used to build the activity so its extras carry the tweet id.
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://tweetDetailPage?tweet_id=" + tweetId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DakaDetailActivity.class.getName(), intent.getComponent().getClassName());
        DakaDetailActivity activity = Robolectric.buildActivity(DakaDetailActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        try {
            // More than 2 items means the tweet row, the title row and at least one comment have
            // loaded; the child count must match too so row() can index every adapter position.
            waitFor("comments", () -> list.getAdapter().getCount() > 2 && list.getChildCount() == list.getAdapter().getCount());
        } catch (AssertionError e) {
            // Adds the adapter count, child count and list height to the failure to show whether
            // data or layout was missing.
            throw new AssertionError(list.getAdapter().getCount() + " " + list.getChildCount() + " " + list.getHeight(), e);
        }
        return activity;
    }

    private static View row(DakaDetailActivity activity, int position) {
        // Child index equals adapter position only while the list is unscrolled and every row is
        // laid out, which openDetail's wait ensures.
        return ((ListView) activity.findViewById(R.id.list_view)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void detailListsCommentsAndAddsOne() {
        DakaDetailActivity activity = openDetail("4");
        ListView list = activity.findViewById(R.id.list_view);
        // tweet, title, three comments, newest first
        assertEquals(5, list.getAdapter().getCount());
        // Row 0 is the tweet itself, row 1 the title, rows 2 to 4 the comments.
        assertEquals("今天和乐乐一起画了绘本的封面", text(row(activity, 0), R.id.daka_content_text_view));
        assertEquals("1", text(row(activity, 0), R.id.zan_text_view));
        assertEquals("乐乐真棒", text(row(activity, 2), R.id.comments_text_view));
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.voice_layout).getVisibility());
        // A voice comment shows its length followed by a double-prime sign.
        assertEquals("2\u2033", text(row(activity, 3), R.id.voice_text_view));

        // an empty comment is refused by the server and nothing is added
        activity.findViewById(R.id.bt_dis_detail_pub).performClick();
        // The same publish button is clicked twice, first with an empty box and now with text.
        EditText input = activity.findViewById(R.id.ed_dis_detail);
        input.setText("宝宝真厉害");
        activity.findViewById(R.id.bt_dis_detail_pub).performClick();
        // 6 is the earlier 5 rows plus the new comment.
        waitFor("comment listed", () -> list.getAdapter().getCount() == 6 && list.getChildCount() == 6);
        // Newest first puts the new comment in row 2, right after the title, under the logged-in
        // user's nickname; the box is cleared after sending.
        assertEquals("宝宝真厉害", text(row(activity, 2), R.id.comments_text_view));
        assertEquals("小蓝妈妈", text(row(activity, 2), R.id.nick_name_text_view));
        assertEquals("", input.getText().toString());
        synchronized (server.store) {
            // Three seeded comments plus the new one; the empty click stored nothing.
            assertEquals(4, server.store.where("comments", "tweet_id", "4").size());
        }
    }

    @Test
    public void aFailedRefreshEndsSoTheNextPullLoadsAgain() {
        DakaDetailActivity activity = openDetail("4");
        XListView list = activity.findViewById(R.id.list_view);
        // while the check-in cannot be fetched, a pull fails
        JSONObject row;
        // Removing the row from the store makes the next getTweetInfo request fail; the row object
        // is kept so it can be put back.
        synchronized (server.store) {
            row = tweet("4");
            server.store.list("tweets").remove(row);
        }
        list.startRefresh();
        // The failure is detected by the HttpCallback log entry mentioning the request path, since
        // the screen shows no other sign.
        waitFor("failed refresh", () -> ShadowLog.getLogsForTag("HttpCallback").stream()
                .anyMatch(log -> log.msg.contains("/tweet/getTweetInfo")));
        synchronized (server.store) {
            row.put("content", "封面画好了");
            // With the row back and its content changed, the second pull only reloads if the
            // failed one ended the refresh state.
            server.store.list("tweets").add(row);
        }
        list.startRefresh();
        // Item 0 of the adapter is the tweet's TweetInfo, so its content shows the reload.
        waitFor("reloaded", () -> "封面画好了".equals(((TweetDetail.TweetInfo) list.getAdapter().getItem(0)).content));
    }

    @Test
    public void ownerLikesChangesAuthorityAndDeletes() {
        // Clearing first makes the wait below prove the options came from this fetch.
        AuthorityManager.getInstance().authorityOptions.clear();
        AppSessionTracker.fetchBackendConfig();
        waitFor("authority options", () -> AuthorityManager.getInstance().authorityOptions.size() == 2);
        // the user's own check-in
        DakaDetailActivity activity = openDetail("2");
        View tweetRow = row(activity, 0);
        // After a like the button is disabled, which marks the server's answer as handled; the
        // count and the server's zan_num both become 1.
        tweetRow.findViewById(R.id.zan_text_view).performClick();
        waitFor("like", () -> !tweetRow.findViewById(R.id.zan_text_view).isEnabled());
        assertEquals("1", text(tweetRow, R.id.zan_text_view));
        assertEquals(1, tweet("2").getIntValue("zan_num"));

        assertEquals(View.VISIBLE, tweetRow.findViewById(R.id.more_button).getVisibility());
        tweetRow.findViewById(R.id.more_button).performClick();
        // The menu lists the two authority options then a delete entry, hence three items with
        // delete at position 2.
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, choices.getListView().getAdapter().getCount());
        assertEquals("仅自己可见", choices.getListView().getAdapter().getItem(1));
        shadowOf(choices).clickOnItem(1);
        // Choosing option 1 stores authority "2" on the server, after which the detail reloads.
        waitFor("authority", () -> "2".equals(tweet("2").getString("authority")));
        ListView list = activity.findViewById(R.id.list_view);
        // The second condition waits for the relayout so row 0 is the reloaded tweet's view.
        waitFor("reloaded", () -> "2".equals(((TweetDetail.TweetInfo) list.getAdapter().getItem(0)).authority)
                && list.getChildCount() == list.getAdapter().getCount());

        row(activity, 0).findViewById(R.id.more_button).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // the reloaded tweet checks its new authority
        assertEquals(1, again.getListView().getCheckedItemPosition());
        // Item 2 opens a confirm dialog; its positive button deletes, the activity finishes and
        // the row leaves the store.
        shadowOf(again).clickOnItem(2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("delete", activity::isFinishing);
        assertNull(tweet("2"));
    }

    @Test
    public void othersTweetHasNoOwnerMenuAndSharesToWechat() {
        DakaDetailActivity activity = openDetail("4");
        View tweetRow = row(activity, 0);
        // Another user's tweet hides the owner menu with INVISIBLE, not GONE, while the title
        // bar's right button stays visible.
        assertEquals(View.INVISIBLE, tweetRow.findViewById(R.id.more_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar_right_button).getVisibility());

        // without WeChat the share fails and nothing is reported
        tweetRow.findViewById(R.id.share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // share_num stays 0 because no share was reported.
        assertEquals(0, tweet("4").getIntValue("share_num"));

        PackageInfo wechat = new PackageInfo();
        // Installing a package under this name makes the share go through, after which the
        // server's share_num becomes 1.
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        tweetRow.findViewById(R.id.share_button).performClick();
        waitFor("share reported", () -> tweet("4").getIntValue("share_num") == 1);
    }

    @Test
    public void voiceCommentPlaysAndASecondStopsTheFirst() {
        // Every source is reported as 3000 ms long, so idling 4 seconds later runs past the end of
        // the clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        DakaDetailActivity activity = openDetail("4");
        // rows 3 and 4: the teacher's voice comments 3 and 2
        row(activity, 4).findViewById(R.id.voice_layout).performClick();
        waitFor("playing", () -> activity.getPlayer().isPlaying());
        // Row 4 holds comment 2, the oldest, since comments are listed newest first.
        assertEquals("2", activity.getPlayingCommentId());
        ImageView first = row(activity, 4).findViewById(R.id.voice_image_view);
        assertTrue(first.getDrawable() instanceof AnimationDrawable);

        // Starting another comment stops the first and puts its icon back from the animation to
        // the still image.
        row(activity, 3).findViewById(R.id.voice_layout).performClick();
        waitFor("second playing", () -> activity.getPlayer().isPlaying());
        assertEquals("3", activity.getPlayingCommentId());
        assertFalse(((ImageView) row(activity, 4).findViewById(R.id.voice_image_view)).getDrawable() instanceof AnimationDrawable);
        ImageView second = row(activity, 3).findViewById(R.id.voice_image_view);
        assertTrue(second.getDrawable() instanceof AnimationDrawable);

        // the same row pauses, and the end of the clip puts the icon back
        row(activity, 3).findViewById(R.id.voice_layout).performClick();
        // A click on the row that is playing pauses it and stops the animation; a further click
        // resumes.
        assertTrue(activity.getPlayer().isPaused());
        assertFalse(second.getDrawable() instanceof AnimationDrawable);
        row(activity, 3).findViewById(R.id.voice_layout).performClick();
        assertTrue(activity.getPlayer().isPlaying());
        // 4 seconds passes the 3000 ms clip, so completion runs, the player stops and the icon
        // stays still.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertFalse(activity.getPlayer().isPlaying());
        assertFalse(second.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void previewPagesThroughTheCheckInsMedia() {
        DakaDetailActivity activity = openDetail("4");
        // The photo group's first child holds the cells; the check-in has three media, the third a
        // video with its tag shown.
        ViewGroup photos = row(activity, 0).findViewById(R.id.photos_view_group);
        waitFor("photos", () -> photos.getChildCount() > 0);
        ViewGroup cells = (ViewGroup) photos.getChildAt(0);
        assertEquals(3, cells.getChildCount());
        assertEquals(View.VISIBLE, cells.getChildAt(2).findViewById(R.id.video_tag).getVisibility());
        // Clicking the second cell opens the preview at index 1, shown as "2/3".
        cells.getChildAt(1).findViewById(R.id.photo_image_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewMediaActivity.class.getName(), intent.getComponent().getClassName());

        PreviewMediaActivity preview = Robolectric.buildActivity(PreviewMediaActivity.class, intent).setup().get();
        ViewPager pager = preview.findViewById(R.id.vp_preview_media);
        TextView index = preview.findViewById(R.id.tv_preview_media_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", index.getText().toString());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", index.getText().toString());
        View videoPage = null;
        // The pager keeps several pages as children in no set order, so the video page is found by
        // its visible play icon; the last one found is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.iv_mp_preview_item_play).getVisibility() == View.VISIBLE) {
                videoPage = pager.getChildAt(i);
            }
        }
        videoPage.performClick();
        Intent video = shadowOf(preview).getNextStartedActivity();
        assertEquals(FullVideoActivity.class.getName(), video.getComponent().getClassName());
        // The full-screen player gets the server's file url for the check-in's video.
        assertEquals(server.getUrl() + "/files/tweet_3.mp4", video.getStringExtra("bundle_video_url"));
    }

    /**
     * Writes the bytes to a cache file and describes it as picked media; only videos get a
     * duration, 5000 ms.
     */
    private static MediaInfo media(MediaType type, String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        return new MediaInfo.Builder().withPath(file.getPath()).withName(name).withMediaType(type)
                .withDuration(type == MediaType.TYPE_VIDEO ? 5000 : 0).build();
    }

    @Test
    public void postsACheckInWithTextEmojiPhotoAndVideo() throws Exception {
        // Opens the composer for camp 1, lesson 1, the ids the posted tweet is stored under.
        Router.route(RuntimeEnvironment.getApplication(), "ubabe://tweetAddPage?camp_id=1&lesson_id=1");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DakaActivity.class.getName(), intent.getComponent().getClassName());
        DakaActivity activity = Robolectric.buildActivity(DakaActivity.class, intent).setup().get();

        // nothing to post is refused before any request
        activity.findViewById(R.id.daka_publish_button).performClick();
        // The toast is shown before any request is sent.
        assertEquals("请输入打卡内容", ShadowToast.getTextOfLatestToast());

        EditText input = activity.findViewById(R.id.ed_dis_detail);
        input.setText("第二课打卡");
        // The cursor is moved to the end so the emoji is inserted after the text.
        input.setSelection(input.length());
        activity.findViewById(R.id.btn_face).performClick();
        // 100 ms lets the face panel's delayed show run before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_facechoose).getVisibility());
        ViewPager faces = activity.findViewById(R.id.vp_contains);
        GridView grid = null;
        // The pager's children include non-grid views; the last GridView found is used.
        for (int i = 0; i < faces.getChildCount(); i++) {
            if (faces.getChildAt(i) instanceof GridView) {
                grid = (GridView) faces.getChildAt(i);
            }
        }
        // Clicking the first face inserts a bracketed code at the cursor, so the text ends with
        // "]".
        grid.performItemClick(null, 0, 0);
        String text = input.getText().toString();
        assertTrue(text, text.startsWith("第二课打卡[") && text.endsWith("]"));

        // the picker's answer: a photo, a second photo that is then removed, and a video
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(media(MediaType.TYPE_IMAGE, "a.png", new byte[]{1, 2, 3}));
        picked.add(media(MediaType.TYPE_IMAGE, "b.png", new byte[]{4, 5}));
        picked.add(media(MediaType.TYPE_VIDEO, "c.mp4", new byte[]{6, 7, 8, 9}));
        // Stands in for the picker's answer: request code 1 with the picked list under the extra
        // key the composer reads.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_picked_media_list", picked));
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.photos_view_group)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        // Deleting cell 1 removes b.png, so the video moves to index 1 and two cells remain.
        row.getChildAt(1).findViewById(R.id.delete_button).performClick();
        row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.photos_view_group)).getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertEquals(View.VISIBLE, row.getChildAt(1).findViewById(R.id.video_tag).getVisibility());

        // Publishing uploads the photo and video, then the activity finishes and shows the success
        // toast.
        activity.findViewById(R.id.daka_publish_button).performClick();
        waitFor("posted", activity::isFinishing);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        JSONObject posted;
        synchronized (server.store) {
            List<JSONObject> lesson = server.store.where("tweets", "lesson_id", "1");
            // The post is taken as the last tweet of lesson 1, relying on the store appending new
            // rows.
            posted = lesson.get(lesson.size() - 1);
        }
        assertEquals(text, posted.getString("content"));
        assertEquals("1", posted.getString("user_id"));
        assertEquals(1, posted.getJSONArray("pics").size());
        // Each picture entry's "n" url starts with "/files/"; the rest is the key into the
        // server's file map.
        String image = posted.getJSONArray("pics").getJSONObject(0).getJSONObject("n").getString("url");
        assertArrayEquals(new byte[]{1, 2, 3}, server.store.files.get(image.substring("/files/".length())));
        // the video went through the OSS client to the replacement's object store
        String key = posted.getString("video_id");
        // The video key has the form video/1/… .mp4 and its bytes are in the server's file map.
        assertTrue(key, key.startsWith("video/1/") && key.endsWith(".mp4"));
        assertArrayEquals(new byte[]{6, 7, 8, 9}, server.store.files.get(key));

        // the lesson lists it first
        LessonDetailActivity lesson = Robolectric.buildActivity(LessonDetailActivity.class,
                new Intent().putExtra("camp_id", "1").putExtra("lesson_id", "1")).setup().get();
        ListView lessonList = lesson.findViewById(R.id.list_view);
        // A one-element array lets the lambda keep the first TweetInfo found across polls; other
        // item types in the list are skipped.
        TweetDetail.TweetInfo[] first = new TweetDetail.TweetInfo[1];
        waitFor("lesson check-ins", () -> {
            for (int i = 0; i < lessonList.getAdapter().getCount() && first[0] == null; i++) {
                if (lessonList.getAdapter().getItem(i) instanceof TweetDetail.TweetInfo) {
                    first[0] = (TweetDetail.TweetInfo) lessonList.getAdapter().getItem(i);
                }
            }
            return first[0] != null;
        });
        assertEquals(text, first[0].content);
        // The listed video url is the server's url plus /files/ and the stored key.
        assertEquals(server.getUrl() + "/files/" + key, first[0].vids.get(0).getVideoUrl());
    }

    private static String upload(OssVideoUploader uploader, MediaInfo video) {
        // The callback can arrive on another thread, so the answer goes through an
        // AtomicReference; a failure is returned as "failed: " plus its message.
        AtomicReference<String> answer = new AtomicReference<>();
        uploader.upload(video.getName(), video.getPath(), new OssVideoUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                answer.set(url);
            }

            @Override
            public void onFailure(String errorMessage) {
                answer.set("failed: " + errorMessage);
            }

            @Override
            public void onProgress(double progress) {
            }
        });
        waitFor("upload", () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void aVideoUploadAfterTheTokenExpiredFetchesANewToken() throws Exception {
        OssVideoUploader uploader = new OssVideoUploader(RuntimeEnvironment.getApplication());
        // A successful upload returns the object key, under video/1/ for this user.
        String key = upload(uploader, media(MediaType.TYPE_VIDEO, "a.mp4", new byte[]{1, 2}));
        assertTrue(key, key.startsWith("video/1/"));
        // an hour later the token has expired: that upload is refused, the next one gets a new token
        synchronized (server.store) {
            // Setting every stored STS entry's Expiration to a past time makes the server refuse
            // uploads signed with the current token.
            for (int i = 0; i < server.store.list("sts").size(); i++) {
                server.store.list("sts").getJSONObject(i).put("Expiration", "2000-01-01T00:00:00Z");
            }
        }
        MediaInfo second = media(MediaType.TYPE_VIDEO, "b.mp4", new byte[]{3, 4, 5});
        // The first upload with the expired token fails; the retry of the same file must fetch a
        // new token and succeed.
        assertTrue(upload(uploader, second).startsWith("failed: "));
        key = upload(uploader, second);
        assertArrayEquals(new byte[]{3, 4, 5}, server.store.files.get(key));
        synchronized (server.store) {
            // Two entries: the first token and the one fetched after the refusal.
            assertEquals(2, server.store.list("sts").size());
        }
    }

    @Test
    public void lessonListShowsACheckInsEmojiAsTheImage() {
        synchronized (server.store) {
            // The seeded check-in gets an emoji code in its text before the lesson page loads.
            tweet("2").put("content", "第一课打卡：读封面[emoji_3]");
        }
        LessonDetailActivity lesson = Robolectric.buildActivity(LessonDetailActivity.class,
                new Intent().putExtra("camp_id", "1").putExtra("lesson_id", "1")).setup().get();
        ListView list = lesson.findViewById(R.id.list_view);
        int[] at = {-1};
        waitFor("check-in 2", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Keeps the last index whose item is check-in 2, leaving -1 while none is found.
                at[0] = item instanceof TweetDetail.TweetInfo && "2".equals(((TweetDetail.TweetInfo) item).tweetId) ? i : at[0];
            }
            return at[0] >= 0;
        });
        // getView builds a fresh row for that position, so the check works even if the row is not
        // laid out on screen.
        View row = list.getAdapter().getView(at[0], null, list);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.daka_content_text_view)).getText();
        // The single code in the text becomes exactly one EmojiImageSpan.
        assertEquals(1, text.getSpans(0, text.length(), EmojiImageSpan.class).length);
    }

    @Test
    public void composerShowsPickedThumbnailsWithEveryDeleteButtonOnScreen() throws Exception {
        // Built without an intent, so no camp or lesson extras.
        DakaActivity activity = Robolectric.buildActivity(DakaActivity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8×8 PNG is written to all three files so each thumbnail can be decoded.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ArrayList<MediaInfo> picked = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.mp4"}) {
            picked.add(media(name.endsWith(".mp4") ? MediaType.TYPE_VIDEO : MediaType.TYPE_IMAGE, name, png.toByteArray()));
            // what the picker stores there: the extension
            picked.get(picked.size() - 1).setThumbnailPath(name.substring(1));
        }
        // Same request code and extra key as the picker's answer in the posting test.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_picked_media_list", picked));
        ViewGroup group = activity.findViewById(R.id.photos_view_group);
        ViewGroup row = (ViewGroup) group.getChildAt(0);
        // Picasso batches its answers 200 ms apart
        waitFor("thumbnails", () -> {
            // Each round advances the main looper 200 ms so queued image loads are delivered; only
            // the two photo cells are waited for.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return ((ImageView) row.getChildAt(0).findViewById(R.id.photo_image_view)).getDrawable() != null
                    && ((ImageView) row.getChildAt(1).findViewById(R.id.photo_image_view)).getDrawable() != null;
        });
        // Each delete button's right edge must lie within the photo group's right edge in window
        // coordinates, so none is cut off.
        int[] edge = new int[2];
        group.getLocationInWindow(edge);
        for (int i = 0; i < 3; i++) {
            View delete = row.getChildAt(i).findViewById(R.id.delete_button);
            int[] at = new int[2];
            delete.getLocationInWindow(at);
            // The failure message names the cell index and the button's x position.
            assertTrue("× " + i + " at " + at[0], at[0] + delete.getWidth() <= edge[0] + group.getWidth());
        }
    }
}
