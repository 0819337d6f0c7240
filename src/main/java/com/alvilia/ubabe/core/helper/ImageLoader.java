/*
 * Loads images into views and caches through a shared Picasso instance, which init builds once
 * with an LRU memory cache and an OkHttp downloader backed by a disk cache. Each Picasso-based
 * loader returns without effect until init has run. Views with a known size get fit() plus a crop
 * mode matching their scale type, and are decoded as RGB_565. isCached checks the memory cache
 * under a key built the same way as createKey, then the HTTP disk cache's URL list. Separate
 * helpers re-orient and recompress a local photo into the app cache dir, and load files or URLs
 * through Glide, skipping hosts whose activity is finishing or destroyed.
 */
package com.alvilia.ubabe.core.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Target;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.alvilia.ubabe.core.App;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
    /**
     * Null until init runs; every loader tests it before touching Picasso.
     */
    private static Picasso picasso;
    /**
     * Handed to Picasso and kept here so isCached can look up a key in the same memory cache.
     */
    private static LruCache memoryCache;
    /**
     * Kept so isCached can reach the OkHttp disk cache behind Picasso's network loads.
     */
    private static OkHttpDownloader downloader;
    /**
     * Extra capacity reserved in createKey, beyond the source string, for the option lines
     * appended after it.
     */
    private static final int URL_PADDING = 50;
    static final char NEWLINE = '\n';
    
    public static Picasso getPicasso() {
        return picasso;
    }

    /**
     * Must run before any loader, normally once. Calling it again replaces the cache, downloader
     * and Picasso with new instances.
     */
    public static void init(Context context) {
        memoryCache = new LruCache(context);
        downloader = new OkHttpDownloader(context);
        picasso = new Picasso.Builder(context)
                .memoryCache(memoryCache)
                .downloader(downloader)
                .build();
    }
    
    /**
     * Loads url into view, skipping the request when the view's tag already equals url; the tag is
     * cleared when a request starts and set only after a successful load, so a failed load is
     * retried next time.
     */
    public static void display(final ImageView view, final String url, int placeholder, int errorHolder) {
        if(picasso == null) return;
        if(view == null) return;
        
        // An empty url only shows the placeholder, if one is given; otherwise the view keeps its
        // old image. Clearing the tag makes the next non-empty url load.
        if(TextUtils.isEmpty(url)) {
            if(placeholder > 0) {
                view.setImageResource(placeholder);
            }
            view.setTag(null);
            return;
        }
        
        // Expects a null or String tag, as this class sets it. A null tag becomes "", which never
        // equals a non-empty url.
        String curTag = view.getTag() == null ? "" : (String) view.getTag();
        
        if(curTag.equals(url))
            return; // no need to load again
        // Cleared before the request starts, so a load that is still running or that fails is
        // never taken as already showing url.
        view.setTag(null);
        
        RequestCreator creator = picasso.load(url);
        
        // Resource ids of 0 or below mean none. When no error drawable is given, the placeholder
        // doubles as the error image.
        if(placeholder > 0)
            creator.placeholder(placeholder);
        if(errorHolder > 0)
            creator.error(errorHolder);
        else if(placeholder > 0)
            creator.error(placeholder);
        
        // fit() is used only when the size is known: either the view is laid out, or both layout
        // params are positive pixel sizes, which excludes MATCH_PARENT (-1) and WRAP_CONTENT (-2).
        // Every branch calls fit(); the switch only adds the crop mode.
        if((view.getHeight() != 0 && view.getWidth() != 0) || (view.getLayoutParams() != null && view.getLayoutParams().height > 0 && view.getLayoutParams().width > 0)) {
            switch(view.getScaleType()) {
                case FIT_XY:
                    creator.fit();
                    break;
                case CENTER_CROP:
                    creator.fit();
                    creator.centerCrop();
                    break;
                case CENTER_INSIDE:
                    creator.fit();
                    creator.centerInside();
                    break;
                default:
                    creator.fit();
                    break;
            }
        }
        
        // RGB_565 stores two bytes per pixel instead of four, dropping alpha. onError leaves the
        // tag null, so the next call retries.
        creator.config(Bitmap.Config.RGB_565).into(view, new Callback() {
            @Override
            public void onSuccess() {
                // tag with url
                view.setTag(url);
            }
            
            @Override
            public void onError(Exception e) {
            
            }
        });
    }
    
    public static void display2(final ImageView view, final String url) {
        // Uses the tag-caching display with no placeholder and no error image.
        display2(view, url, 0);
    }
    
    public static void display2(final ImageView view, final String url, int placeholder) {
        display(view, url, placeholder, 0);
    }

    public static void preload(String url) {
        // A fetch with no view and no callback, used only to warm the caches.
        fetchWithCallback(url, (Callback)null);
    }
    
    public static void fetchInto2(String url, Target into) {
        if(picasso == null) return;
        if(TextUtils.isEmpty(url)) return;
        
        RequestCreator creator = picasso.load(url);
        creator.into(into);
    }

    public static void display(final ImageView view, final String url) {
        // The int literal 0 selects the int overload, so this goes to displayWithCallback and
        // keeps no tag, unlike the four-argument display.
        display(view, url, 0);
    }
    
    public static void display(final ImageView view, final String url, boolean isFile) {
        // When isFile is true, url is taken as a local file path.
        displayWithCallback(view, url, isFile, 0, 0, null);
    }
    
    public static void display(final ImageView view, final String url, int placeholder) {
        displayWithCallback(view, url, false, placeholder, 0, null);
    }
    
    /**
     * Unlike display, this variant keeps no tag, so every call issues a request (and clears a url
     * tag left by display), and a null callback is replaced by one that makes the view visible on
     * success.
     */
    public static void displayWithCallback(final ImageView view, final String url, boolean isFile, int placeholder, int errorHolder, Callback callback) {
        if(picasso == null) return;
        if(view == null) return;
        
        // Only String tags, the ones display leaves, are removed; tags of other types stay on the
        // view.
        if(view.getTag() instanceof String)
            view.setTag(null);
        
        if(TextUtils.isEmpty(url)) {
            if(placeholder > 0) {
                view.setImageResource(placeholder);
            }
            return;
        }
        
        // With isFile, url is read as a file path rather than parsed as a URI string.
        RequestCreator creator = isFile ? picasso.load(new File(url)) : picasso.load(url);
        
        if(placeholder > 0)
            creator.placeholder(placeholder);
        if(errorHolder > 0)
            creator.error(errorHolder);
        else if(placeholder > 0)
            creator.error(placeholder);
        
        // Looser than display: any explicit size other than WRAP_CONTENT counts as known. For
        // example, a MATCH_PARENT width and a 100px height on an unlaid view still get fit().
        if((view.getHeight() != 0 && view.getWidth() != 0) || (view.getLayoutParams() != null && view.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT && view.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT)) {
            switch(view.getScaleType()) {
                case FIT_XY:
                    creator.fit();
                    break;
                case CENTER_CROP:
                    creator.fit();
                    creator.centerCrop();
                    break;
                case CENTER_INSIDE:
                    creator.fit();
                    creator.centerInside();
                    break;
                default:
                    creator.fit();
                    break;
            }
        }
        
        // A caller-supplied callback replaces the default entirely, so the view is not made
        // visible unless the caller does it.
        creator.config(Bitmap.Config.RGB_565).into(view, callback != null ? callback : new Callback() {
            @Override
            public void onSuccess() {
                view.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onError(Exception e) {
            
            }
        });
    }
    
    /**
     * Picasso keeps only a weak reference to a Target, so the caller must hold its own until the
     * load finishes.
     */
    public static void fetchInto(String url, Target into) {
        if(picasso == null) return;
        if(TextUtils.isEmpty(url)) return;
        
        if(TextUtils.isEmpty(url))
            return;
        
        RequestCreator creator = picasso.load(url);
        creator.into(into);
    }
    
    /**
     * fetch() downloads and caches without displaying anything; callback may be null.
     */
    public static void fetchWithCallback(String url, Callback callback) {
        if(picasso == null) return;
        if(TextUtils.isEmpty(url)) return;
        
        RequestCreator creator = picasso.load(url);
        creator.fetch(callback);
    }
    
    public static boolean isCached(String url) {
        if(picasso == null) return false;
        if(TextUtils.isEmpty(url)) return false;

        // The key comes from a bare request with no resize, rotation or transformation. It is
        // therefore "url\n", so memory entries stored under keys with extra lines, such as
        // "url\nresize:100x100\ncenterCrop\n", do not match.
        String key = createKey(new Request.Builder(Uri.parse(url)).build(), new StringBuilder());
        
        if(memoryCache.get(key) != null) // cached
            return true;

        try {
            // Falls back to a linear scan of every URL in the OkHttp disk cache; only an exact
            // string match counts.
            Iterator<String> iter = downloader.getClient().cache().urls();
            
            while(iter.hasNext()) {
                String curUrl = iter.next();

                if(curUrl.equals(url)) {
                    return true;
                }
            }
            
            return false;
        } catch(IOException e) {
            // A failure while reading the disk cache is reported as not cached.
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Builds a cache key: the source (first non-null of data.stableKey, data.uri, else data.resourceId), then one
     * newline-terminated line per rotation, resize, crop mode and transformation. Example: a plain
     * url "u" yields "u\n".
     */
    static String createKey(Request data, StringBuilder builder) {
        // stableKey takes precedence over the uri, and the uri over the resource id.
        if(data.stableKey != null) {
            builder.ensureCapacity(data.stableKey.length() + URL_PADDING);
            builder.append(data.stableKey);
        } else {
            Uri path = data.uri;
            if(path != null) {
                String pathString = path.toString();
                builder.ensureCapacity(pathString.length() + URL_PADDING);
                builder.append(pathString);
            } else {
                builder.ensureCapacity(URL_PADDING);
                builder.append(data.resourceId);
            }
        }
        
        builder.append(NEWLINE);
        if(data.rotationDegrees != 0.0F) {
            builder.append("rotation:");
            builder.append(data.rotationDegrees);
            if(data.hasRotationPivot) {
                builder.append('@');
                builder.append(data.rotationPivotX);
                builder.append('x');
                builder.append(data.rotationPivotY);
            }
            
            builder.append(NEWLINE);
        }
        
        // Example: a 200x100 target adds "resize:200x100\n".
        if(data.hasSize()) {
            builder.append("resize:").append(data.targetWidth).append('x').append(data.targetHeight);
            builder.append(NEWLINE);
        }
        
        // centerCrop wins when both flags are set, so at most one crop line is added.
        if(data.centerCrop) {
            builder.append("centerCrop").append(NEWLINE);
        } else if(data.centerInside) {
            builder.append("centerInside").append(NEWLINE);
        }
        
        // Transformation keys are appended in list order, so the same transformations in a
        // different order give a different key.
        if(data.transformations != null) {
            int length = data.transformations.size();
            
            for(int i = 0; i < length; ++i) {
                builder.append(data.transformations.get(i).key()).append(NEWLINE);
            }
        }
        
        return builder.toString();
    }
    
    /**
     * Decodes src at reduced resolution, rotates or flips it upright from its EXIF orientation,
     * and writes a JPEG at quality 90 into the app cache directory under the same file name.
     * Returns null if decoding or writing fails.
     */
    public static File compressImage(File src) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Sample size is the rounded square root of the size in MiB. For example, 4 MiB gives 2
        // and 9 MiB gives 3; anything under about 0.25 MiB rounds to 0 and is raised to 1. The
        // decoder rounds the value down to a power of two, so 3 acts as 2.
        int size = (int) Math.round(Math.sqrt(((double)src.length() / 1024) / 1024));
        opts.inSampleSize = Math.max(size, 1); // 设置分辨率降低，可以大幅减少图片总内存空间
        Bitmap bmp = BitmapFactory.decodeFile(src.getPath(), opts);
        ExifInterface exif = null;
        OutputStream os = null;
        File out = null;
        
        try {
            exif = new ExifInterface(src.getPath());
            // A missing tag reads as 0, which falls to the default case and leaves the image
            // untransformed.
            int exifOri = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix m = null;
            
            // Standard EXIF orientations: 2 mirrors, 3 rotates 180, 4 flips vertically, 5 and 7
            // rotate ±90 then mirror, 6 rotates 90 and 8 rotates -90; 1 is already upright.
            switch(exifOri) {
                case 1:
                    break;
                case 2:
                    m = new Matrix();
                    m.setScale(-1.0F, 1.0F);
                    break;
                case 3:
                    m = new Matrix();
                    m.setRotate(180.0F);
                    break;
                case 4:
                    m = new Matrix();
                    m.setRotate(180.0F);
                    m.postScale(-1.0F, 1.0F);
                    break;
                case 5:
                    m = new Matrix();
                    m.setRotate(90.0F);
                    m.postScale(-1.0F, 1.0F);
                    break;
                case 6:
                    m = new Matrix();
                    m.setRotate(90.0F);
                    break;
                case 7:
                    m = new Matrix();
                    m.setRotate(-90.0F);
                    m.postScale(-1.0F, 1.0F);
                    break;
                case 8:
                    m = new Matrix();
                    m.setRotate(-90.0F);
                    break;
                default:
                    break;
            }
            
            // An existing cache file with the same name is overwritten; the bitmap has already
            // been decoded by then.
            out = new File(App.getInstance().getCacheDir(), src.getName());
            os = new FileOutputStream(out);

            // With no transform the decoded bitmap is compressed as is; otherwise a filtered,
            // transformed copy is made.
            Bitmap finalBmp = m != null ? Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true) : bmp;
            finalBmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch(Exception e) {
        	e.printStackTrace();
        	out = null;
        } finally {
        	// The stream is closed whether or not compression succeeded.
        	if(os != null) {
        		try {
					os.close();
				} catch(IOException e1) {
					e1.printStackTrace();
				}
        	}
        }
        
        return out;
    }

    public static void displayFile(Context context, File file, @DrawableRes int errorResourceId, @DrawableRes int fallbackResourceId, ImageView imageView) {
        if(context == null) return;
        // A missing file is skipped silently and the view is left as it was.
        if(file == null || !file.exists()) return;

        // Glide refuses to start a load for a destroyed activity, so such contexts are skipped
        // first.
        if(isActivityDead(context)) return;

        com.bumptech.glide.Glide.with(context).load(file).apply(new RequestOptions().error(errorResourceId).fallback(fallbackResourceId)).into(imageView);
    }

    public static void displayFile(Fragment fragment, File file, int errorResourceId, int fallbackResourceId, ImageView imageView) {
        if(fragment == null) return;
        if(file == null || !file.exists()) return;

        // A detached fragment gives a null context, which isActivityDead does not treat as dead.
        if(isActivityDead(fragment.getContext())) return;

        com.bumptech.glide.Glide.with(fragment).load(file).apply(new RequestOptions().error(errorResourceId).fallback(fallbackResourceId)).into(imageView);
    }

    public static void displayUrl(Context context, String url, int errorResourceId, int fallbackResourceId, ImageView imageView) {
        if(isActivityDead(context)) return;

        // Glide shows the fallback drawable when url is null and the error drawable when the load
        // fails.
        com.bumptech.glide.Glide.with(context).load(url).apply(new RequestOptions().error(errorResourceId).fallback(fallbackResourceId)).into(imageView);
    }

    /**
     * Only Activity contexts can count as dead; application and other contexts always pass.
     */
    private static boolean isActivityDead(Context context) {
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            if(activity.isFinishing() || activity.isDestroyed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picasso downloader on OkHttp with a disk cache in "picasso-cache". The constructors chain
     * from context to directory to size to client, and only the client-taking one stores anything.
     */
    static class OkHttpDownloader implements Downloader {
        private final OkHttpClient client;
        static final int READ_TIMEOUT_MS = 20000;
        static final int WRITE_TIMEOUT_MS = 20000;
        static final int CONNECT_TIMEOUT_MS = 15000;
        private static final String CACHE_DIR_NAME = "picasso-cache";
        /**
         * 50 MiB upper and 5 MiB lower bound for the disk cache.
         */
        private static final int MAX_DISK_CACHE_SIZE = 52428800;
        private static final int MIN_DISK_CACHE_SIZE = 5242880;
        
        public OkHttpDownloader(Context context) {
            this(createCacheDir(context));
        }

        @Override
        public void shutdown() {
            // A client supplied directly may have no cache, hence the null check.
            okhttp3.Cache cache = client.cache();
            if(cache != null) {
                try {
                    cache.close();
                } catch(IOException ignored) {
                }
            }

        }

        public OkHttpDownloader(File cacheDir) {
            this(cacheDir, calculateDiskCacheSize(cacheDir));
        }

        public OkHttpDownloader(Context context, long maxSize) {
            this(createCacheDir(context), maxSize);
        }

        public OkHttpDownloader(File cacheDir, long maxSize) {
            this(buildClient(new okhttp3.Cache(cacheDir, maxSize)));
        }
        
        public OkHttpDownloader(OkHttpClient client) {
            this.client = client;
        }
        
        static File createCacheDir(Context context) {
            // Uses the application context's cache dir, so any context yields the same directory.
            File cache = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR_NAME);
            if(!cache.exists()) {
                cache.mkdirs();
            }
            
            return cache;
        }
        
        static long calculateDiskCacheSize(File dir) {
            long size = MIN_DISK_CACHE_SIZE;
            
            try {
                StatFs statFs = new StatFs(dir.getAbsolutePath());
                // Two percent of the volume's total bytes. For example, a 16 GB volume gives 320
                // MB, clamped to 50 MiB, and a 200 MB volume gives 4 MB, raised to 5 MiB. If
                // StatFs rejects the path, the size stays at the minimum.
                size = (long)statFs.getBlockCount() * (long)statFs.getBlockSize() / 50L;
            } catch(IllegalArgumentException ignored) {
            }
            
            return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
        }

        private static OkHttpClient buildClient(okhttp3.Cache cache) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            builder.readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            builder.writeTimeout(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if(cache != null) {
                builder.cache(cache);
            }

            return builder.build();
        }
        /**
         * Used by isCached to reach the client's disk cache.
         */
        protected final OkHttpClient getClient() {
            return this.client;
        }
        
        // Fails with an IOException on any status code of 300 or above
        @Override
        @NonNull
        public Response load(@NonNull okhttp3.Request request) throws IOException {
            Response response = this.client.newCall(request).execute();
            
            int code;
            if((code = response.code()) >= 300) {
                // The body is closed before throwing to release the connection. A successful
                // response is returned with its body open for Picasso to read and close.
                response.body().close();
                throw new IOException(code + " " + response.message());
            } else {
                return response;
            }
        }

    }

}
