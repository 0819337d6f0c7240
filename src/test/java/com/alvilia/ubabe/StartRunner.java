/*
 * Robolectric harness that walks the app from its launcher intent. It starts the API server on a
 * free port, then for each activity builds it, runs the main looper three seconds, prints the
 * visible texts and saves a PNG of the window. It then follows the next started activity, stopping
 * when none is started or after five screens.
 */
package com.alvilia.ubabe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host the way Android does: the manifest's launcher, then each screen it
 * opens, printing the texts on screen and saving a screenshot of each under target/screens/.
 * Not part of the test suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick any free port, and the printed URL shows which one it took.
        System.out.println("API replacement: " + apiserver.ApiServer.start(0).getUrl());
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int step = 0;
        // The cap of five stops the walk when screens keep starting one another.
        while (intent != null && step < 5) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume so its views are laid
            // out.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs tasks posted within three seconds of fake time, such as a delayed start of the
            // next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            show(activity, ++step);
            // Returns and consumes the next started intent, or null when the activity started
            // none, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + step + ": " + activity.getClass().getName());
        printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
        // Math.max keeps both sides at least 1, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + png.getPath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
