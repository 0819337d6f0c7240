/*
 * Exercises the media picker end to end under Robolectric over an in-memory MediaStore. Each test
 * inserts rows through the content resolver into MediaStoreProvider, which setUp registers under
 * MediaStore's authority. It then starts the picker from a caller activity and waits in picker()
 * for the grid to load. Finally it clicks cells and reads back the result intent or the activities
 * the picker started. picker() must come right after a start, because it consumes the caller's
 * next start-for-result and records its intent and controller for later result delivery and
 * recreate. Where the grid shows the camera header, that header takes position 0 and shifts every
 * row down by one.
 */
package com.alvilia.ubabe.core.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.media.capture.BackgroundExecutor;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.feature.main.container.MediaPickerActivity;
import com.alvilia.ubabe.core.mediapicker.feature.main.detail.MediaPickerFragment;
import com.alvilia.ubabe.core.mediapicker.feature.preview.audio.PreviewAudioDialogFragment;
import com.alvilia.ubabe.core.mediapicker.feature.preview.image.PreviewImageFragment;
import com.alvilia.ubabe.core.mediapicker.feature.preview.video.play.PlayVideoFragment;
import com.alvilia.ubabe.core.mediapicker.feature.preview.video.preview.PreviewVideoFragment;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;
import com.alvilia.ubabe.core.picker.builder.PickerBuilder;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.daka.daka.DakaActivity;
import com.alvilia.ubabe.mine.myshare.UploadSharePicActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import platform.photo.gallery3d.filtershow.crop.CropActivity;

/** The media picker over MediaStore rows: grid, buckets, picks, limits, camera, crop and previews. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /** MediaStore's tables for the test: rows go in and come out through the content resolver. */
    public static class MediaStoreProvider extends ContentProvider {
        /** When set, a query counts down queryStarted and waits for queryGate. */
        static volatile CountDownLatch queryStarted;
        /**
         * These are volatile because the test thread sets them and the query may read them on
         * another thread. While queryGate is null, queries run straight through. The test that
         * sets the latches puts queryGate back to null in a finally block, so later tests are not
         * held.
         */
        static volatile CountDownLatch queryGate;
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database, so rows live only as long
            // as this provider instance, which setUp registers afresh for each test.
            db = SQLiteDatabase.create(null);
            // The three tables share one schema, so insert() can fill the same columns whatever
            // the media type. Because _id is an INTEGER PRIMARY KEY, SQLite assigns it on insert.
            for (String table : new String[]{"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, date_modified INTEGER, mime_type TEXT, bucket_id TEXT,"
                        + " bucket_display_name TEXT, duration INTEGER, album_id TEXT, album TEXT)");
            }
            return true;
        }

        /**
         * The second path segment of a MediaStore content Uri names the table. The images Uri has
         * the segments external, images and media, so get(1) is images; the video and audio Uris
         * likewise give video and audio.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // With the gate set, the query signals queryStarted before blocking, so the test knows
            // it is in flight. The wait is capped at five seconds and its result is ignored, so a
            // gate that never opens lets the query go on rather than hang the run.
            if (queryGate != null) {
                queryStarted.countDown();
                try {
                    queryGate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Selection, arguments and sort order pass straight to SQLite, so the order the picker
            // asks for, newest date first in these tests, is applied here. Grouping and having are
            // not used.
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, which is appended to the table Uri the way
            // MediaStore names rows, so the first image inserted gets id 1.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        /** The scan a file:// capture Uri goes through: it hands back the file's own Uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name and extras are ignored. arg is read as a file path and handed back
            // as a file Uri under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * No MIME type is reported, and delete and update change nothing and report zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The activity that starts the picker and receives its result. setUp makes it the
     * share-picture screen, and the check-in test swaps in its own.
     */
    private Activity caller;
    /** The intent the caller started the picker with. */
    private Intent pickerIntent;
    /** The last picker() opened, for turning the device. */
    private ActivityController<MediaPickerActivity> pickerController;

    @Before
    public void setUp() {
        // A fresh provider is registered for each test, so each test starts with empty tables. The
        // storage permissions are granted before any picker opens.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MediaPickerActivity.STORAGE_PERMISSIONS);
        caller = Robolectric.buildActivity(UploadSharePicActivity.class).setup().get();
    }

    /** Inserts a row; a later date sorts first in the grid. */
    private static void insert(Uri table, String path, String bucketId, String bucketName, long size, long date) {
        // The bucket and album columns get the same id and name, so a row groups the same whether
        // it is read as image, video or audio. Every row gets a 3000 ms duration. bucketId and
        // bucketName may be null, as the bucket test inserts a loose row that way.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("album_id", bucketId);
        values.put("album", bucketName);
        values.put("duration", 3000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    private static void images(String... paths) {
        // Dates count down from 100, so the first path given is the newest and shows first. The
        // bucket id is the parent directory and the name is its last segment:
        // /sdcard/DCIM/Camera/a.jpg goes in bucket /sdcard/DCIM/Camera, named Camera. Every row is
        // 100 bytes.
        long date = 100;
        for (String path : paths) {
            String bucket = path.substring(0, path.lastIndexOf('/'));
            insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, bucket, bucket.substring(bucket.lastIndexOf('/') + 1), 100, date--);
        }
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms, running every task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The picker the last start() opened, with its grid loaded. */
    private MediaPickerActivity picker() throws InterruptedException {
        // Consumes the caller's next start-for-result, so each start() must be read exactly once
        // and in order. The picker is expected under request code 1.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(MediaPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        pickerIntent = started.intent;
        // The controller is kept so a test can recreate the picker later. setup() takes the picker
        // through create, start and resume.
        pickerController = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup();
        MediaPickerActivity picker = pickerController.get();
        // Loading finishes off the main looper, so this alternates idling the looper with short
        // real sleeps until the progress bar stops being VISIBLE, giving up after 100 rounds. The
        // final idle runs anything posted as loading ended.
        for (int i = 0; i < 100 && picker.findViewById(R.id.pb_mp_media_picker_loading).getVisibility() == View.VISIBLE; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        return picker;
    }

    private MediaPickerActivity open(MediaPickerConfig config) throws InterruptedException {
        // start() records a start-for-result on the caller, which picker() then reads.
        MediaPicker.with(caller).setConfig(config).start();
        return picker();
    }

    private static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.rv_mp_media_picker_list);
    }

    private static View cell(RecyclerView list, int position, int id) {
        // Scrolling first binds a view holder for the position, since positions off screen have
        // none.
        list.scrollToPosition(position);
        idle();
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // a popup's window is not laid out here
            list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 300, 600);
        }
        // Returns the view with that id inside the bound cell. A position that is still unbound at
        // this point throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Labels each adapter position: capture for the camera header, found by its hint view, and
     * otherwise the item's folder, which holds the full file path. For a camera grid over a, b and
     * c this gives capture, a, b, c.
     */
    private static List<String> shown(RecyclerView list) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            TextView hint = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.hint);
            paths.add(hint != null ? "capture" : ((MediaItem) ((BaseQuickAdapter) list.getAdapter()).getItem(i)).getInfo().getFolder());
        }
        return paths;
    }

    private static ArrayList<MediaInfo> result(Activity picker) {
        // Checking for finishing and RESULT_OK first makes a cancelled or still-open picker fail
        // here rather than yield a null list. The picks travel under the EXTRA_picked_media_list
        // key.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getParcelableArrayListExtra("EXTRA_picked_media_list");
    }

    private static String confirmText(Activity picker) {
        return ((TextView) picker.findViewById(R.id.tv_mp_media_picker_confirm)).getText().toString();
    }

    private static Fragment child(MediaPickerActivity picker, Class<?> childType) {
        // Previews are child fragments of the picker's first fragment, the MediaPickerFragment.
        // The first child of the requested type is returned, and null tells a test that its
        // preview has closed.
        MediaPickerFragment fragment = (MediaPickerFragment) picker.getSupportFragmentManager().getFragments().get(0);
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (childType.isInstance(child)) {
                return child;
            }
        }
        return null;
    }

    private static void back(Activity activity) {
        // Both halves are sent because Activity acts on back when the up follows a tracked down.
        // The idle then runs the fragment transactions that back triggers.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void sharePictureCallerPicksOneImageAndGetsItCropped() throws Exception {
        // Dates 100, 99 and 98 put a, b and c in that order, across two buckets, Camera and
        // Screenshots.
        images("/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg", "/sdcard/Pictures/Screenshots/c.png");
        caller.findViewById(R.id.upload_share_pic_img).performClick();
        MediaPickerActivity picker = picker();
        RecyclerView list = grid(picker);
        // four images a row, newest first, no camera header when cropping
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/b.jpg",
                "/sdcard/Pictures/Screenshots/c.png"), shown(list));
        // Confirm stays disabled until something is picked.
        assertFalse(picker.findViewById(R.id.tv_mp_media_picker_confirm).isEnabled());

        // With no header here, position 1 is b.jpg, and the label then counts one picked of one
        // allowed.
        cell(list, 1, R.id.cb_mp_media_item_check).performClick();
        assertEquals("确认(1/1)", confirmText(picker));
        // a second pick past the maximum of one is refused
        CheckBox other = (CheckBox) cell(list, 2, R.id.cb_mp_media_item_check);
        other.performClick();
        assertFalse(other.isChecked());
        assertEquals("最多只能选择1项", ShadowToast.getTextOfLatestToast());

        // With cropping, confirm starts CropActivity on the picked file instead of finishing, and
        // it names its own output Uri.
        picker.findViewById(R.id.tv_mp_media_picker_confirm).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/Camera/b.jpg", crop.intent.getData().getPath());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An empty OK result from the crop is enough: the picker returns the crop output's path,
        // not the path of b.jpg.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        ArrayList<MediaInfo> picked = result(picker);
        assertEquals(1, picked.size());
        assertEquals(output.getPath(), picked.get(0).getFolder());
        assertEquals(MediaType.TYPE_IMAGE, picked.get(0).getMediaType());

        // the caller keeps the picture: tapping it no longer opens the picker
        shadowOf(caller).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Cleared so that the next check sees only what the second tap starts.
        shadowOf(caller).clearNextStartedActivities();
        caller.findViewById(R.id.upload_share_pic_img).performClick();
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    private static final int CHECK = R.id.cb_mp_media_item_check;
    private static final int SHOW = R.id.iv_mp_media_item_show;

    private static List<String> folders(List<MediaInfo> picked) {
        List<String> paths = new ArrayList<>();
        for (MediaInfo info : picked) {
            paths.add(info.getFolder());
        }
        return paths;
    }

    @Test
    public void multiplePickReturnsEachInOrderAndCancelReturnsNothing() throws Exception {
        images("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg");
        // The header takes position 0, so positions 3 and 1 are c and a. The result keeps the
        // order they were picked, c before a, not grid order.
        MediaPickerActivity picker = open(new MediaPickerConfig.Builder().withMaxCount(2).withMultiSelect(true).build());
        RecyclerView list = grid(picker);
        cell(list, 3, CHECK).performClick();
        cell(list, 1, CHECK).performClick();
        assertEquals("确认(2/2)", confirmText(picker));
        // A third pick past the maximum of two is refused and left unchecked.
        CheckBox third = (CheckBox) cell(list, 2, CHECK);
        third.performClick();
        assertFalse(third.isChecked());
        picker.findViewById(R.id.tv_mp_media_picker_confirm).performClick();
        assertEquals(Arrays.asList("/sdcard/DCIM/c.jpg", "/sdcard/DCIM/a.jpg"), folders(result(picker)));

        // The default config opens a new picker from the same caller. A pick followed by back
        // still cancels, with no result intent.
        MediaPickerActivity cancelled = open(new MediaPickerConfig());
        cell(grid(cancelled), 1, CHECK).performClick();
        back(cancelled);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void bucketFiltersTheGrid() throws Exception {
        images("/sdcard/DCIM/Camera/a.jpg", "/sdcard/Pictures/Screenshots/b.png", "/sdcard/DCIM/Camera/c.jpg");
        // This row has no bucket and is the oldest of all, so the grid holds the header and four
        // rows.
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/loose.jpg", null, null, 100, 1);
        MediaPickerActivity picker = open(new MediaPickerConfig());
        RecyclerView list = grid(picker);
        assertEquals(5, list.getAdapter().getItemCount());
        TextView bucket = picker.findViewById(R.id.tv_mp_media_picker_bucket);
        assertEquals("所有图片", bucket.getText().toString());

        // The bucket title opens a popup list of buckets: the all entry, then Camera and
        // Screenshots. The loose row has no entry of its own.
        bucket.performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView buckets = (RecyclerView) popup.getContentView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < buckets.getAdapter().getItemCount(); i++) {
            names.add(((TextView) cell(buckets, i, R.id.tv_mp_rv_bucket_item_name)).getText().toString());
        }
        assertEquals(Arrays.asList("所有图片", "Camera", "Screenshots"), names);
        ((View) cell(buckets, 1, R.id.tv_mp_rv_bucket_item_name).getParent()).performClick();
        idle();
        assertFalse(popup.isShowing());
        // The Camera bucket shows only a and c, newest first, and no camera header.
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/a.jpg", "/sdcard/DCIM/Camera/c.jpg"), shown(list));

        bucket.performClick();
        idle();
        ((View) cell(buckets, 0, R.id.tv_mp_rv_bucket_item_name).getParent()).performClick();
        idle();
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void sizeLimitAndExtensionListDropRows() throws Exception {
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // All three rows share bucket 1, newest first: small.jpg, big.jpg, small.png.
        insert(table, "/sdcard/Android/data/com.app/small.jpg", "1", "app", 100, 3);
        insert(table, "/sdcard/Android/data/com.app/big.jpg", "1", "app", 5000, 2);
        insert(table, "/sdcard/Android/data/com.app/small.png", "1", "app", 100, 1);
        // The 1000-byte limit drops big.jpg at 5000 bytes, and the .jpg-only list drops small.png,
        // leaving the header and small.jpg.
        MediaPickerActivity picker = open(new MediaPickerConfig.Builder().withMaxCount(3).withMaxSize(1000)
                .withMultiSelect(true).withMimeTypes(Arrays.asList(".jpg")).build());
        assertEquals(Arrays.asList("capture", "/sdcard/Android/data/com.app/small.jpg"), shown(grid(picker)));
        // a single pick keeps to the list too
        MediaPickerActivity single = open(new MediaPickerConfig.Builder().withMimeTypes(Arrays.asList(".png")).build());
        // With only .png allowed and no size limit, both jpg files drop out.
        assertEquals(Arrays.asList("capture", "/sdcard/Android/data/com.app/small.png"), shown(grid(single)));
    }

    @Test
    public void aConfigSetAfterTheLauncherWasReadIsTheOneStarted() throws Exception {
        PickerBuilder builder = MediaPicker.with(caller);
        // Reading the launcher first yields its default image config. The later setConfig still
        // decides what start() opens, as the all-videos bucket title shows.
        assertEquals(MediaType.TYPE_IMAGE, builder.getLauncher().getConfig().getMediaType());
        builder.setConfig(new MediaPickerConfig.Builder().withMediaType(MediaType.TYPE_VIDEO).build()).start();
        assertEquals("所有视频", ((TextView) picker().findViewById(R.id.tv_mp_media_picker_bucket)).getText().toString());
    }

    @Test
    public void closingThePickerWhileItsQueryRunsLetsTheQueryEndQuietly() throws Exception {
        images("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg");
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // previous handler is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // Both latches are set before the start, so the picker's first query blocks inside the
        // provider.
        MediaStoreProvider.queryStarted = new CountDownLatch(1);
        MediaStoreProvider.queryGate = new CountDownLatch(1);
        try {
            MediaPicker.with(caller).setConfig(new MediaPickerConfig()).start();
            // Built directly rather than through picker(), which would wait for a load that cannot
            // finish while the gate is shut.
            ActivityController<MediaPickerActivity> picker = Robolectric.buildActivity(MediaPickerActivity.class,
                    shadowOf(caller).getNextStartedActivityForResult().intent).setup();
            idle();
            // The picker is torn down only once the query is blocked, so the query outlives the
            // activity.
            assertTrue(MediaStoreProvider.queryStarted.await(5, TimeUnit.SECONDS));
            picker.pause().stop().destroy();
            // Opening the gate lets the query return into a destroyed picker.
            MediaStoreProvider.queryGate.countDown();
            CountDownLatch queryDone = new CountDownLatch(1);
            // A marker task on BackgroundExecutor is awaited and the looper is then idled, so work
            // the late query posts back runs before the check.
            BackgroundExecutor.execute(queryDone::countDown);
            assertTrue(queryDone.await(5, TimeUnit.SECONDS));
            idle();
        } finally {
            // Resetting the gate keeps later tests' queries from blocking.
            MediaStoreProvider.queryGate = null;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Compared with an empty list so that a failure prints the collected exceptions.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void previewPagesThroughTheGridAndTheCameraHeaderCaptures() throws Exception {
        images("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg");
        // The camera header is shown and up to nine picks are allowed, so grid positions 1 to 3
        // are a, b and c.
        MediaPickerActivity picker = open(new MediaPickerConfig.Builder().withMaxCount(9).withMultiSelect(true)
                .withShowCamera(true).build());
        RecyclerView list = grid(picker);
        assertEquals(Arrays.asList("capture", "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg"), shown(list));

        // Opening b.jpg at grid position 2 lands on preview page 1 of 3, because the preview pages
        // skip the header.
        cell(list, 2, SHOW).performClick();
        idle();
        RecyclerView pages = (RecyclerView) child(picker, PreviewImageFragment.class).getView();
        LinearLayoutManager pager = (LinearLayoutManager) pages.getLayoutManager();
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals(1, pager.findFirstVisibleItemPosition());
        // Page 2 is c.jpg, and checking it there checks grid position 3.
        pages.scrollToPosition(2);
        idle();
        assertEquals(2, pager.findFirstVisibleItemPosition());
        // a check in the preview counts in the grid
        pages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_mp_preview_item_checked).performClick();
        idle();
        assertEquals("确认(1/9)", confirmText(picker));
        // Back closes only the preview. The picker stays open and keeps the check.
        back(picker);
        assertNull(child(picker, PreviewImageFragment.class));
        assertFalse(picker.isFinishing());
        assertTrue(((CheckBox) cell(list, 3, CHECK)).isChecked());

        // the header opens the camera, and its photo comes back as the pick
        cell(list, 0, R.id.capture_container).performClick();
        // The capture starts with its own EXTRA_OUTPUT Uri. An OK result finishes the picker with
        // that path alone, leaving out the c.jpg checked earlier.
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(photo.getPath()), folders(result(picker)));
    }

    @Test
    public void checkInComposerTakesAPhotoThroughThePickersCameraHeader() throws Exception {
        // The check-in composer replaces the default caller. The first item of the dialog raised
        // by its photo button starts the picker.
        caller = Robolectric.buildActivity(DakaActivity.class).setup().get();
        caller.findViewById(R.id.btn_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MediaPickerActivity picker = picker();
        RecyclerView list = grid(picker);
        // The header cell carries a hint label, which here holds the take-photo text.
        assertEquals("拍照", ((TextView) cell(list, 0, R.id.hint)).getText().toString());
        cell(list, 0, R.id.capture_container).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The picker's result is handed back through the intent that picker() recorded, and the
        // composer then lists one photo.
        shadowOf(caller).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ViewGroup photos = caller.findViewById(R.id.photos_view_group);
        assertEquals(1, ((ViewGroup) photos.getChildAt(0)).getChildCount());
    }

    @Test
    public void videoPreviewPlaysAndAudioPreviewCountsUp() throws Exception {
        // v1 is newer than v2, so after the header they sit at positions 1 and 2.
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/v1.mp4", "m", "Movies", 100, 2);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/v2.mp4", "m", "Movies", 100, 1);
        MediaPickerActivity picker = open(new MediaPickerConfig.Builder().withMediaType(MediaType.TYPE_VIDEO).build());
        RecyclerView list = grid(picker);
        // Video grids use two columns, against four for images.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The preview opened on v2 is on page 1, and its play button is visible.
        cell(list, 2, SHOW).performClick();
        idle();
        RecyclerView pages = (RecyclerView) child(picker, PreviewVideoFragment.class).getView();
        View play = pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_mp_preview_item_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        idle();
        // The player is added to the activity's own fragment manager, second after the picker's
        // fragment, and it plays v2's path.
        PlayVideoFragment player = (PlayVideoFragment) picker.getSupportFragmentManager().getFragments().get(1);
        VideoView video = player.getView().findViewById(R.id.vv_play_video);
        assertEquals("/sdcard/Movies/v2.mp4", shadowOf(video).getVideoPath());
        // back closes the player first, then the preview
        back(picker);
        // After the first back, only the picker's fragment remains, still holding its preview
        // child.
        assertEquals(1, picker.getSupportFragmentManager().getFragments().size());
        assertNotNull(child(picker, PreviewVideoFragment.class));
        back(picker);
        assertNull(child(picker, PreviewVideoFragment.class));
        assertFalse(picker.isFinishing());

        // The shadow player is given the song's 3000 ms length, matching the row's duration, so it
        // can prepare and play.
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/song.mp3", "7", "Album", 100, 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/song.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // a duration shows the same in any zone
        TimeZone zone = TimeZone.getDefault();
        // A zone whose offset is not a whole number of hours would shift the minutes too if a
        // duration were formatted as a local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Opened through open(), which also updates pickerController for the recreate below.
            // Position 1 is the song, after the header.
            MediaPickerActivity audio = open(new MediaPickerConfig.Builder().withMediaType(MediaType.TYPE_AUDIO).build());
            cell(grid(audio), 1, SHOW).performClick();
            idle();
            View dialog = child(audio, PreviewAudioDialogFragment.class).getView();
            assertEquals("song.mp3", ((TextView) dialog.findViewById(R.id.tv_mp_preview_audio_name)).getText().toString());
            assertEquals("00:03", ((TextView) dialog.findViewById(R.id.tv_mp_preview_audio_duration)).getText().toString());
            View control = dialog.findViewById(R.id.iv_mp_preview_audio_control);
            // The first tap starts playback, and play() waits until the position moves off 00:00.
            control.performClick();
            TextView position = dialog.findViewById(R.id.tv_mp_preview_audio_position);
            play(position, "00:00");
            // the track ends (3 s); one tap plays it again
            for (int i = 0; i < 10; i++) {
                // Real sleeps let the player's timing advance while each idle moves the looper 500
                // ms, five seconds in all, well past the 3 s end.
                Thread.sleep(60);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            String end = position.getText().toString();
            // Tapping while the end text shows restarts the track, so the position moves off that
            // text again.
            control.performClick();
            play(position, end);
            control.performClick();

            // turning the device keeps the dialog's item
            pickerController.recreate();
            idle();
            // The recreated picker's dialog shows the same name and duration.
            View turned = child(pickerController.get(), PreviewAudioDialogFragment.class).getView();
            assertEquals("song.mp3", ((TextView) turned.findViewById(R.id.tv_mp_preview_audio_name)).getText().toString());
            assertEquals("00:03", ((TextView) turned.findViewById(R.id.tv_mp_preview_audio_duration)).getText().toString());
        } finally {
            // The default zone is restored whether or not the checks pass.
            TimeZone.setDefault(zone);
        }
    }

    /** Waits for the playing position to move off the given text; returns the new text. */
    private static String play(TextView position, String from) throws InterruptedException {
        // Each round sleeps 60 ms of real time and idles the looper 300 ms, for at most 50 rounds,
        // stopping as soon as the text differs. The assert then fails if the text never moved.
        for (int i = 0; i < 50 && from.equals(position.getText().toString()); i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertFalse(from.equals(position.getText().toString()));
        return position.getText().toString();
    }
}
