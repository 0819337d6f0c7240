/*
 * Shows a list of FeedItems from the launching intent as pages of a ViewPager, with a position
 * counter updated on each page change. start() packs the list and the tapped index into the
 * intent. onCreate reads them back, closes at once on an empty list and clamps the index. Each
 * page reuses the picker's preview item layout with its check box hidden, and loads the item's
 * thumbnail for photos and videos alike.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.lessondetail.FullVideoActivity;
import com.alvilia.ubabe.tweet.FeedItem;

import java.util.ArrayList;

/**
 * 打卡图片、视频的预览页面
 * One page per item, opened at the tapped one; a video page shows its cover and plays in
 * FullVideoActivity when tapped; a tap on a photo closes the preview.
 */
public class PreviewMediaActivity extends AppCompatActivity {

    private static final String EXTRA_MEDIAS = "medias";
    private static final String EXTRA_INDEX = "index";

    /**
     * The list goes in as a Serializable extra, so FeedItem objects must be serializable for the
     * launch to work.
     */
    public static void start(Activity activity, ArrayList<FeedItem> medias, int index) {
        Intent intent = new Intent(activity, PreviewMediaActivity.class);
        intent.putExtra(EXTRA_MEDIAS, medias);
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivity(intent);
    }

    private ArrayList<FeedItem> medias;
    private TextView indexView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        medias = (ArrayList<FeedItem>) getIntent().getSerializableExtra(EXTRA_MEDIAS);
        // A missing or empty list finishes before any layout is set, so the pager and counter
        // never see zero items.
        if (medias == null || medias.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.mp_activity_preview_media);
        indexView = findViewById(R.id.tv_preview_media_index);
        ViewPager pager = findViewById(R.id.vp_preview_media);
        pager.setAdapter(new MediaPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the index into the list: 7 with five items opens the last page (index 4), and -2
        // opens the first.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), medias.size() - 1));
        pager.setCurrentItem(index, false);
        // Set directly because the page listener only reports a change of page. Opening at index 0
        // changes nothing and would otherwise leave the counter blank.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Shows a one-based position, such as "1/5" for the first of five.
        indexView.setText((position + 1) + "/" + medias.size());
    }

    private class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is its own key, since instantiateItem returns the view it adds.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final FeedItem item = medias.get(position);
            // Inflated without attaching; the page is added to the container once it is set up.
            View page = LayoutInflater.from(PreviewMediaActivity.this).inflate(R.layout.mp_rv_preview_item, container, false);
            page.findViewById(R.id.cb_mp_preview_item_checked).setVisibility(View.GONE);
            ImageView imageView = page.findViewById(R.id.iv_mp_preview_item_show);
            ImageLoader.displayUrl(PreviewMediaActivity.this, item.getThumbUrl(), R.drawable.mp_media_placeholder, R.drawable.mp_media_error, imageView);
            View play = page.findViewById(R.id.iv_mp_preview_item_play);
            play.setVisibility(item.isVideo() ? View.VISIBLE : View.INVISIBLE);
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isVideo()) {
                        // A video tap opens the full-screen player with the video and cover urls,
                        // and this preview stays open beneath it.
                        FullVideoActivity.Launcher.start(PreviewMediaActivity.this, item.getVideoUrl(), item.getThumbUrl());
                    } else {
                        finish();
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are removed as the pager moves away from them and built again when it returns.
            container.removeView((View) object);
        }
    }
}
