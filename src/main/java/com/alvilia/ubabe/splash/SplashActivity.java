package com.alvilia.ubabe.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.home.HomeActivity;

/**
 * The launcher: shows the splash screen for a moment, then opens HomeActivity and finishes.
 */
public class SplashActivity extends BaseActivity {

    private static final long SPLASH_DELAY_MS = 1500;

    /**
     * Bound to the main looper, so goHome runs on the UI thread, where starting an activity is
     * allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable goHome = new Runnable() {
        @Override
        public void run() {
            // A tap on back can finish the splash before onDestroy removes the callback. This
            // guard keeps the home screen from opening in that gap.
            if (isFinishing()) {
                return;
            }
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        handler.postDelayed(goHome, SPLASH_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Back on the splash leaves the app without opening the home screen afterwards.
        handler.removeCallbacks(goHome);
        super.onDestroy();
    }
}
