/*
 * Drives the album picker activity under Robolectric against an in-memory MediaStore provider that
 * serves three real JPEG files from the cache directory and one GIF row. setUp fills the
 * provider's static row list before each test. open starts the picker with a mode and a limit of
 * two, then waits until the grid has laid out its four cells. cell and result fetch a laid-out
 * grid cell and the finished activity's path list; because cell 0 is the capture tile, cell n
 * shows paths.get(n - 1). Preview and crop activities are built by hand from the intents the
 * picker records, and their results are fed back with receiveResult, so each step of the flow is
 * checked in order.
 */
package com.alvilia.ubabe.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import platform.photo.AlbumActivity;
import platform.photo.PhotoPreviewActivity;
import platform.photo.R;
import platform.photo.gallery3d.filtershow.crop.CropActivity;
import platform.photo.gallery3d.filtershow.crop.CropView;
import platform.photo.widget.PhotoItemView;

/**
 * The album picker started as a library caller would, over MediaStore rows of real image files:
 * mode 1 (choose several, preview, confirm), mode 2 (one tap returns) and mode 3 (camera, then
 * crop).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickerTest {

    /** MediaStore images: the rows whose mime type the query asks for, newest first. */
    public static class Images extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the test share it; each entry is
         * {file path, mime type}, and a row's index is also the id in the content Uri that call
         * returns.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor gets whatever columns the caller projects, but each row fills only the
            // first one with the path, so the projection is expected to name one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The selection args are read as the wanted mime types; the selection string and the
            // sort order are ignored, so rows come back in insertion order.
            List<String> mimes = Arrays.asList(args);
            for (Object[] row : rows) {
                // With setUp's data only the three image/jpeg rows match a JPEG query; the gif row
                // is dropped.
                if (mimes.contains(row[1])) {
                    cursor.addRow(new Object[]{row[0]});
                }
            }
            return cursor;
        }

        // the platform scans a file:// camera output into a row (targetSdk < 30) and hands the
        // camera its content Uri
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The path argument becomes a new JPEG row, so a later query lists the camera shot
            // too.
            rows.add(new Object[]{path, "image/jpeg"});
            Bundle out = new Bundle();
            // The id is the index of the row just added; after setUp's four rows it is 4, which
            // the camera test turns back into a file path with ContentUris.parseId.
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size() - 1));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
     * Filled in setUp in the same order as the rows, so index i is the file in grid cell i + 1;
     * JUnit makes a new test instance per test, so it starts empty each time.
     */
    private final List<String> paths = new ArrayList<>();

    /**
     * Writes a blank width x height bitmap as a JPEG into the app cache directory, giving the
     * picker a real decodable file.
     */
    static File image(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // rows is static, so without clearing, each test would stack three more rows on earlier
        // tests' rows and the item count in open would not match.
        Images.rows.clear();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            String path = image(name, 40, 30).getPath();
            paths.add(path);
            Images.rows.add(new Object[]{path, "image/jpeg"});
        }
        // The gif row points to no file; it only checks that the query filters by mime type.
        Images.rows.add(new Object[]{"/sdcard/d.gif", "image/gif"});
        // Registering under MediaStore.AUTHORITY routes the picker's MediaStore queries and calls
        // to Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times, each time advancing the main looper by 20 ms (10 simulated
        // seconds in all) and sleeping 5 ms of real time so work on other threads can finish.
        for (int i = 0; i < 500 && !done.call(); i++) {
            // frames (layout after a data change) come with the clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Checks once more after the loop, so a condition that became true on the last round still
        // passes.
        assertTrue("timed out", done.call());
    }

    private AlbumActivity open(int mode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        // Mode 1 picks several with a preview, 2 returns on one tap, 3 takes a picture and crops
        // it.
        intent.putExtra("bundle_mode", mode);
        // A limit of two lets the tests reach the over-limit case with a third choice.
        intent.putExtra("bundle_max_choose_count", 2);
        // setup() runs create, start and resume, so the grid has its adapter before the wait.
        final AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        final RecyclerView grid = album.findViewById(R.id.rv);
        // the capture tile and the three JPEG rows (the GIF is not asked for)
        waitFor(() -> grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(3) != null);
        return album;
    }

    private static View cell(Activity album, int position) throws Exception {
        final RecyclerView grid = album.findViewById(R.id.rv);
        // A holder exists only once the RecyclerView has laid that position out, hence the wait
        // before reading itemView.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ArrayList<String> result(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Requires that the activity has finished with RESULT_OK; the list under "bundle_photos"
        // is null if the result has no such extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringArrayListExtra("bundle_photos");
    }

    @Test
    public void singlePickReturnsTheTappedPhoto() throws Exception {
        AlbumActivity album = open(2);
        // Mode 2 has no confirm step: the bottom bar that holds the confirm button is gone.
        assertEquals(View.GONE, album.findViewById(R.id.fl_bottom_bar).getVisibility());
        // Cell 2 is the second JPEG row after the capture tile, so the result is paths.get(1).
        cell(album, 2).performClick();
        assertEquals(Arrays.asList(paths.get(1)), result(album));
    }

    @Test
    public void multiplePickChoosesUpToTheLimitAndConfirmsInPreview() throws Exception {
        AlbumActivity album = open(1);
        ((PhotoItemView) cell(album, 3)).findViewById(R.id.iv_checked).performClick();
        ((PhotoItemView) cell(album, 1)).findViewById(R.id.iv_checked).performClick();
        ((PhotoItemView) cell(album, 2)).findViewById(R.id.iv_checked).performClick();
        // The third choice, cell 2, is refused with the limit toast because cells 3 and 1 already
        // fill the limit of two.
        assertEquals("最多可以选择2张图片", ShadowToast.getTextOfLatestToast());
        // The confirm label carries the number chosen, 2 here.
        assertEquals("完成(2)", ((android.widget.Button) album.findViewById(R.id.btn_confirm)).getText().toString());

        // a tap opens the preview on that photo with the chosen ones
        cell(album, 2).performClick();
        // The started preview does not run by itself, so the test builds it from the intent the
        // picker recorded.
        Intent previewIntent = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup().get();
        // Idling runs the preview's posted work so its title is set.
        shadowOf(Looper.getMainLooper()).idle();
        // The title is the tapped photo's place over the count of all photos: cell 2 is the second
        // of three.
        assertEquals("2 / 3", ((android.widget.TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        // over the limit there, then unchoose the last one and confirm
        preview.findViewById(R.id.iv_right).performClick();
        assertEquals("超过数量限制", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.btn_confirm).performClick();
        // The list comes back in the order the photos were chosen, cell 3 then cell 1, not in grid
        // order.
        assertEquals(Arrays.asList(paths.get(2), paths.get(0)), result(preview));

        // The preview's result intent is handed to the picker as if the system delivered it; the
        // picker then finishes with the same list.
        shadowOf(album).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals(Arrays.asList(paths.get(2), paths.get(0)), result(album));
    }

    @Test
    public void recreatedPickerAndPreviewKeepOneListAndTheChoices() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        intent.putExtra("bundle_mode", 1);
        intent.putExtra("bundle_max_choose_count", 2);
        // The controller is kept so recreate can destroy the activity and rebuild it from its
        // saved state, as a rotation does.
        ActivityController<AlbumActivity> albumController = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        // a rotation: the restored list, not a second one over it, and its choices count
        albumController.recreate();
        AlbumActivity album = albumController.get();
        // After recreation fl_container must hold exactly one child.
        assertEquals(1, ((ViewGroup) album.findViewById(R.id.fl_container)).getChildCount());
        ((PhotoItemView) cell(album, 1)).findViewById(R.id.iv_checked).performClick();
        ((PhotoItemView) cell(album, 2)).findViewById(R.id.iv_checked).performClick();
        // Choosing cells 1 and 2 after recreation still counts toward the label.
        assertEquals("完成(2)", ((android.widget.Button) album.findViewById(R.id.btn_confirm)).getText().toString());

        // unchoose the previewed photo, then rotate the preview
        cell(album, 2).performClick();
        Intent previewIntent = shadowOf(album).getNextStartedActivityForResult().intent;
        ActivityController<PhotoPreviewActivity> previewController = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The previewed photo was chosen, so iv_right unchooses it before the preview is
        // recreated.
        previewController.get().findViewById(R.id.iv_right).performClick();
        previewController.recreate();
        PhotoPreviewActivity preview = previewController.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated preview keeps that unchoice: one photo left.
        assertEquals("完成(1)", ((android.widget.Button) preview.findViewById(R.id.btn_confirm)).getText().toString());
        preview.findViewById(R.id.btn_confirm).performClick();
        // Only cell 1's photo, paths.get(0), remains.
        assertEquals(Arrays.asList(paths.get(0)), result(preview));
    }

    @Test
    public void cameraThenCropReturnsTheCroppedFile() throws Exception {
        AlbumActivity album = open(3);
        // the capture tile starts the camera with a file to write to
        cell(album, 0).performClick();
        // The camera is not run; the test takes its intent and plays the camera itself.
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the file behind the content Uri it is given
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's id is the row index that call added, and that row's first field is the
        // path to write.
        File file = new File((String) Images.rows.get((int) ContentUris.parseId(shot))[0]);
        // A 300 x 200 shot, wider than tall, so the default square crop can still move sideways.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty result intent is enough because the picture is already in the file behind
        // EXTRA_OUTPUT.
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // mode 3 crops the shot: 1:1 at the default 100 x 100
        Intent cropIntent = shadowOf(album).getNextStartedActivityForResult().intent;
        // In mode 3 the next activity the picker starts after the camera result is the crop
        // screen.
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        final CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        final View save = crop.findViewById(R.id.filtershow_done);
        // The test waits until the done button turns enabled before reading the crop area.
        waitFor(save::isEnabled);
        // the largest centred square, which a drag moves up to the image edge
        CropView area = crop.findViewById(R.id.cropView);
        // On 300 x 200 the largest square is 200 x 200, centred: left = (300 - 200) / 2 = 50,
        // right = 250.
        assertEquals(new Rect(50, 0, 250, 200), area.getCropRect());
        // Touch coordinates are view pixels; the press starts at the view centre, inside the
        // square.
        float x = area.getWidth() / 2f, y = area.getHeight() / 2f;
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Dragging to the view's left edge pulls the square left until it meets the image edge at
        // 0, giving (0, 0, 200, 200).
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        assertEquals(new Rect(0, 0, 200, 200), area.getCropRect());
        save.performClick();
        // Saving may not finish at once, so the test polls until the crop screen is finishing.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Feeding the crop result back makes the picker finish with its own result.
        shadowOf(album).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        List<String> photos = result(album);
        assertEquals(1, photos.size());
        // The returned path is the file the picker asked the crop screen to write, taken from the
        // crop intent's EXTRA_OUTPUT.
        assertEquals(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), photos.get(0));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the size is read into outWidth and outHeight; decodeFile then returns null, which
        // is ignored.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos.get(0), size);
        // The 200 x 200 crop is scaled to the default output of 100 x 100.
        assertEquals(100, size.outWidth);
        assertEquals(100, size.outHeight);
    }

    @Test
    public void cropWithoutAReadableImageCancels() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
        // A file Uri to a path that does not exist, so there is nothing to decode.
        intent.setDataAndType(Uri.fromFile(new File("/nonexistent.jpg")), "image/*");
        final CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // The crop screen finishes on its own with RESULT_CANCELED and shows a toast, whatever its
        // text.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
