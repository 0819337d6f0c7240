/*
 * Calls utility classes of the app and its libraries directly on inputs each test builds: a
 * calendar helper against an in-memory calendar provider, the span, asset, system-property,
 * date-format and photo-cache helpers, the image loader on real JPEG files, the channel reader on
 * ZIP files carrying an APK Signing Block, the GIF corner transform on a recording Canvas, and the
 * HTTP certificate setter. The Calendar provider keeps its tables in static fields that the test
 * reads back after each helper call. apk writes a ZIP archive and moves its central directory
 * behind an inserted block, updating the end record's offset so the file stays a valid archive.
 */
package com.alvilia.ubabe.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.channel.ChannelInfo;
import com.alvilia.ubabe.core.helper.channel.ChannelInfoReader;
import com.alvilia.ubabe.core.photoviewpager.PhotoCache;
import com.alvilia.ubabe.core.util.AssetUtils;
import com.alvilia.ubabe.core.util.CalendarReminder;
import com.alvilia.ubabe.core.util.PermissionUtils;
import com.alvilia.ubabe.core.util.SpanUtils;
import com.alvilia.ubabe.core.util.SystemPropertyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.droidsonroids.gif.transforms.CornerRadiusTransform;
import platform.http.Http;

/** The utility classes and the GIF corner transform, each called on input made for it. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * The Robolectric application, used as the Context and for its files and cache directories.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The calendar provider's calendars, events and reminders tables, in memory. */
    public static class Calendar extends ContentProvider {
        /**
         * Keyed by the Uri's first path segment (calendars, events, reminders); each table maps a
         * row id to the values inserted, and is static so the test can read what the helper wrote.
         */
        static final Map<String, Map<Long, ContentValues>> tables = new LinkedHashMap<>();
        /**
         * One counter for all tables, not reset between tests, so ids never repeat across tables.
         */
        static long nextId = 1;

        static Map<Long, ContentValues> table(Uri uri) {
            String name = uri.getPathSegments().get(0);
            // A table is made on first use, so a query on a new table returns a cursor with only
            // _id and no rows.
            if (!tables.containsKey(name)) {
                tables.put(name, new LinkedHashMap<>());
            }
            return tables.get(name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // _id first, then every key seen in any row; a row lacking a key gets null in that
            // column.
            List<String> columns = new ArrayList<>(Collections.singletonList("_id"));
            for (ContentValues row : table(uri).values()) {
                for (String key : row.keySet()) {
                    if (!columns.contains(key)) {
                        columns.add(key);
                    }
                }
            }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (Map.Entry<Long, ContentValues> row : table(uri).entrySet()) {
                // the one selection the callers use: "(title=?)"
                if (selection != null && !args[0].equals(row.getValue().getAsString("title"))) {
                    continue;
                }
                Object[] values = new Object[columns.size()];
                values[0] = row.getKey();
                for (int i = 1; i < values.length; i++) {
                    values[i] = row.getValue().get(columns.get(i));
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values object itself is stored, and uri plus the new id is returned as the new
            // row's Uri.
            long id = nextId++;
            table(uri).put(id, values);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Works only on a Uri ending in a row id and ignores the selection; returns 1 if that
            // row existed, else 0.
            return table(uri).remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void calendarReminderAddsAnEventWithItsReminderAndDeletesIt() {
        // Clears tables left by earlier tests; nextId keeps counting.
        Calendar.tables.clear();
        // Routes the helper's calendar Uris to the in-memory provider.
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        // Times are milliseconds: 3600000 is one hour.
        long start = 1700000000000L;
        assertTrue(CalendarReminder.addEvent(app, "上课", start, start + 3600000));
        // no calendar yet: one is made, under the sync-adapter account
        assertEquals(1, Calendar.tables.get("calendars").size());
        // The single calendar's id, which the event must reference.
        long calendarId = Calendar.tables.get("calendars").keySet().iterator().next();
        Map.Entry<Long, ContentValues> event = Calendar.tables.get("events").entrySet().iterator().next();
        assertEquals(calendarId, (long) event.getValue().getAsLong("calendar_id"));
        assertEquals(start, (long) event.getValue().getAsLong("dtstart"));
        ContentValues reminder = Calendar.tables.get("reminders").values().iterator().next();
        assertEquals(event.getKey(), reminder.getAsLong("event_id"));
        // The reminder points at the event's id and is set 15 minutes before it.
        assertEquals(15, (int) reminder.getAsInteger("minutes"));

        // a second event goes into the same calendar
        assertTrue(CalendarReminder.addEvent(app, "上课", start + 86400000, start + 90000000));
        // A second event a day later (86400000 ms) and an hour long (to 90000000) still finds the
        // existing calendar.
        assertEquals(1, Calendar.tables.get("calendars").size());
        // only the event with that title and start goes
        CalendarReminder.deleteEvent(app, "上课", start);
        // Both events share the title, so the start time decides which one goes; the later one
        // remains.
        assertEquals(1, Calendar.tables.get("events").size());
        assertEquals(start + 86400000,
                (long) Calendar.tables.get("events").values().iterator().next().getAsLong("dtstart"));
    }

    @Test
    public void textAndSystemUtilities() throws Exception {
        // of opens a run and append opens another; each setter applies to the run just opened, so
        // red covers only the first character and bold only the second.
        SpannableStringBuilder text = SpanUtils.of("红").setForegroundColor(Color.RED).append("粗").setBold().build();
        assertEquals("红粗", text.toString());
        ForegroundColorSpan color = text.getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, color.getForegroundColor());
        assertEquals(1, text.getSpanEnd(color));
        StyleSpan bold = text.getSpans(1, 2, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(1, text.getSpanStart(bold));

        File copy = new File(app.getFilesDir(), "emoji-copy");
        // Copies the "emoji" asset into a file; its first line pairs a picture file name with its
        // code.
        AssetUtils.copyAssets(app, "emoji", copy.getPath());
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).startsWith("emoji_1_.png,[emoji_1]\n"));

        // The SDK level, 35 in this run, is read once as a string and once as an int.
        assertEquals("35", SystemPropertyUtils.getSystemProperty(app, "ro.build.version.sdk"));
        assertEquals(35, (int) SystemPropertyUtils.getSystemInt(app, "ro.build.version.sdk", 0));
        // An unknown property gives back the default.
        assertEquals("none", SystemPropertyUtils.getSystemPropertyOrDefault(app, "ubabe.no.such", "none"));

        TimeZone zone = TimeZone.getDefault();
        // formatDate uses the default zone, so it is fixed at GMT+8 for a stable result and
        // restored in finally so later tests keep the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            assertEquals("2023-11-15 06:13", PermissionUtils.formatDate(1700000000000L, "yyyy-MM-dd HH:mm"));
        } finally {
            TimeZone.setDefault(zone);
        }

        // A singleton: getInstance gives the same object each time, and clear empties both lists.
        PhotoCache cache = PhotoCache.getInstance();
        cache.paths.add("/a.jpg");
        cache.drawables.add(new ColorDrawable(Color.RED));
        assertTrue(cache == PhotoCache.getInstance());
        cache.clear();
        assertTrue(cache.paths.isEmpty() && cache.drawables.isEmpty());
    }

    @Test
    public void imageLoaderShowsCachesAndCompresses() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String url = Uri.fromFile(photo).toString();
        assertFalse(ImageLoader.isCached(url));
        ImageView view = new ImageView(app);
        ImageLoader.display(view, url, 0, 0);
        // The loader sets the view's tag to the url once the image is shown; the loop polls up to
        // 300 rounds of 20 ms on the looper.
        for (int i = 0; i < 300 && view.getTag() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertEquals(url, view.getTag());
        assertEquals(300, view.getDrawable().getIntrinsicWidth());
        // After one display the url is cached.
        assertTrue(ImageLoader.isCached(url));
        // after another url failed into the view, the first one shows again
        ImageLoader.display(view, Uri.fromFile(new File(app.getFilesDir(), "none.jpg")).toString(), 0, R.drawable.camera_crop);
        // The missing file fails and the error drawable camera_crop is shown; the loop waits until
        // some drawable is set.
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        ImageLoader.display(view, url, 0, 0);
        // From the cache one idle is enough, and the photo replaces the error drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, view.getDrawable().getIntrinsicWidth());

        // compressed upright from its EXIF orientation (6: turned 90 degrees) into the cache
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Orientation 6 is written into the photo's EXIF so compressImage has to rotate it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        File out = ImageLoader.compressImage(photo);
        // The output goes to the cache directory under the same file name.
        assertEquals(new File(app.getCacheDir(), "photo.jpg"), out);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), size);
        // 300 x 200 turned 90 degrees is 200 wide and 300 high.
        assertEquals(200, size.outWidth);
        assertEquals(300, size.outHeight);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressingAFileThatIsNoImageGivesNoFile() throws Exception {
        File text = new File(app.getFilesDir(), "text.jpg");
        Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        // Text under a .jpg name cannot be decoded, so compressImage returns null; native graphics
        // mode decodes with the real Android graphics code.
        assertNull(ImageLoader.compressImage(text));
    }

    // a ZIP archive, with an APK Signing Block of the given id-value pairs before its central
    // directory when there are any
    private File apk(String name, Map<Integer, byte[]> pairs) throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        // One entry of 64 zero bytes makes a valid archive.
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64]);
            zip.closeEntry();
        }
        ByteBuffer zipped = ByteBuffer.wrap(zipBytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The end-of-central-directory record is 22 bytes when the archive has no comment, as
        // here, so it starts 22 bytes from the end.
        int eocd = zipped.capacity() - 22;
        // Offset 16 in that record holds where the central directory starts.
        int centralDir = zipped.getInt(eocd + 16);
        int entries = 0;
        for (byte[] value : pairs.values()) {
            // Each pair is an 8-byte length, a 4-byte id and the value: 12 + value length.
            entries += 12 + value.length;
        }
        // The block adds a leading 8-byte size, a trailing 8-byte size and the 16-byte magic to
        // the pairs: entries + 32; with no pairs it is empty and the archive is unchanged.
        ByteBuffer block = ByteBuffer.allocate(pairs.isEmpty() ? 0 : entries + 32).order(ByteOrder.LITTLE_ENDIAN);
        if (!pairs.isEmpty()) {
            // The size counts everything after the leading size field: pairs + 8 + 16. For the
            // channel test's values of 8 and 35 bytes, entries = 20 + 47 = 67, size = 91, block =
            // 99.
            long size = entries + 24;
            block.putLong(size);
            for (Map.Entry<Integer, byte[]> pair : pairs.entrySet()) {
                // A pair's length counts its id and value but not itself: 4 + value length.
                block.putLong(4 + pair.getValue().length).putInt(pair.getKey()).put(pair.getValue());
            }
            block.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        // The central directory moves back by the block's length, so its offset in the end record
        // grows by the same amount.
        zipped.putInt(eocd + 16, centralDir + block.capacity());
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Entries first, then the block, then the central directory and end record, the order
            // the signing block format puts them in.
            out.write(zipped.array(), 0, centralDir);
            out.write(block.array());
            out.write(zipped.array(), centralDir, zipped.capacity() - centralDir);
        }
        return file;
    }

    @Test
    public void channelInfoComesFromTheSigningBlock() throws Exception {
        Map<Integer, byte[]> pairs = new LinkedHashMap<>();
        // An 8-byte value under another id, so the reader has to pick the pair by its id.
        pairs.put(0x7109871a, new byte[8]);
        pairs.put(0x71777777, "{\"channel\":\"huawei\",\"from\":\"store\"}".getBytes(StandardCharsets.UTF_8));
        ChannelInfo info = ChannelInfoReader.readChannelInfo(apk("channel.apk", pairs));
        // The JSON's "channel" key becomes the channel and the other keys become the extras.
        assertEquals("huawei", info.getChannel());
        assertEquals(Collections.singletonMap("from", "store"), info.getExtras());

        pairs.remove(0x71777777);
        // Without the channel pair there is no channel info, and a file with no block gives null
        // too.
        assertNull(ChannelInfoReader.readChannelInfo(apk("other.apk", pairs)));
        assertNull(ChannelInfoReader.readChannelInfo(apk("plain.apk", Collections.emptyMap())));
        // the installed package has no block: the given name stays
        assertEquals("official", ChannelInfoReader.getChannel(app, "official"));
    }

    @Test
    public void gifCornerTransformDrawsARoundedBitmapIntoItsBounds() {
        final List<Object[]> drawn = new ArrayList<>();
        // Records drawRoundRect and drawBitmap calls instead of drawing, so the test can read the
        // rect, radius and shader.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn.add(new Object[]{new RectF(rect), rx, paint.getShader()});
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(new Object[]{new RectF(dst), bitmap});
            }
        };
        Bitmap frame = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        CornerRadiusTransform corners = new CornerRadiusTransform(12f);
        // Bounds at (10, 20), 100 wide and 200 high.
        corners.onBoundsChange(new Rect(10, 20, 110, 220));
        corners.onDraw(canvas, new Paint(), frame);
        assertEquals(new RectF(10, 20, 110, 220), drawn.get(0)[0]);
        assertEquals(12f, drawn.get(0)[1]);
        // the shader maps the 50 x 50 frame onto the 100 x 200 bounds
        BitmapShader shader = (BitmapShader) drawn.get(0)[2];
        Matrix local = new Matrix();
        shader.getLocalMatrix(local);
        RectF mapped = new RectF(0, 0, 50, 50);
        // The local matrix scales by 2 across and 4 down and moves by (10, 20): (0, 0, 50, 50)
        // maps to (10, 20, 110, 220).
        local.mapRect(mapped);
        assertEquals(new RectF(10, 20, 110, 220), mapped);

        // a negative radius is none: the frame is stretched into the bounds
        corners.setCornerRadius(-3f);
        // A negative radius is stored as 0.
        assertEquals(0f, corners.getCornerRadius(), 0f);
        corners.onDraw(canvas, new Paint(), frame);
        // With no radius the frame is drawn through drawBitmap into the same bounds.
        assertArrayEquals(new Object[]{new RectF(10, 20, 110, 220), frame}, drawn.get(1));
    }

    @Test(expected = IllegalArgumentException.class)
    public void httpRefusesACertificateItCannotRead() {
        // Bytes that are not a certificate make setCertificates throw IllegalArgumentException,
        // which the test expects.
        Http.setCertificates("not a certificate".getBytes(StandardCharsets.UTF_8), null, null);
    }
}
