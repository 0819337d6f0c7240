/*
 * Loading runs in two stages. loadLesson fetches the lesson, stores it in lessonData and fills the
 * video header, then starts loadTweets(true). Pull-to-refresh repeats both stages, while
 * load-more, onRestart and the row callbacks repeat only the second. Each time,
 * LessonDetailAdapter gets the lesson, the latest TweetList page and the accumulated check-in list
 * together through setData. As DakaDetailListener the screen owns one lazily built MediaHelper
 * shared by the rows and tracks which comment is playing; playback pauses in onPause and the
 * player is released in onDestroy.
 */
package com.alvilia.ubabe.lessondetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.ShareHelper;
import com.alvilia.ubabe.core.helper.registration.ApiCallback;
import com.alvilia.ubabe.core.helper.registration.AuthorityModels;
import com.alvilia.ubabe.core.helper.registration.VideoInfo;
import com.alvilia.ubabe.core.player.MediaHelper;
import com.alvilia.ubabe.core.util.PermissionUtils;
import com.alvilia.ubabe.daka.detail.DakaDetailListener;
import com.alvilia.ubabe.tweet.TweetDetail;
import com.alvilia.ubabe.tweet.TweetList;
import com.alvilia.ubabe.tweet.ui.DakaItemHolder;
import com.limxing.xlistview.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lesson's text images, videos and check-ins (extras camp_id, lesson_id): /lesson/detail, then
 * the check-ins from /tweet/lessonTweetList, paged by last_id. The videos head the list; a tap
 * plays one in FullVideoActivity. Check-in rows like, change authority and delete through
 * DakaItemHolder, and this screen reloads the check-ins after a change.
 */
public class LessonDetailActivity extends BaseActivity implements DakaItemHolder.TweetActionListener,
        DakaDetailListener, XListView.IXListViewListener {

    private String campId;
    private String lessonId;
    private XListView listView;
    private LinearLayout videosView;
    private ImageView shareButton;
    private LessonDetailAdapter adapter;
    /**
     * Null until /lesson/detail first succeeds; it gates the reload in onRestart and is handed to
     * the adapter with every check-in page.
     */
    private LessonDetailResponse lessonData;

    /**
     * Built on first use by getPlayer; while it is null nothing has played, so onPause and
     * onDestroy skip it.
     */
    private MediaHelper player;
    private String playingCommentId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        campId = getIntent().getStringExtra("camp_id");
        lessonId = getIntent().getStringExtra("lesson_id");
        setContentView(R.layout.lesson_detail_activity);
        findViewById(R.id.title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_bar_text_view)).setText("课程详情");
        shareButton = findViewById(R.id.title_bar_right_button);
        shareButton.setImageResource(R.drawable.share);
        // Stays INVISIBLE, keeping its slot in the title bar, until a lesson arrives with a
        // non-empty share url. That url is what share() reads from lessonData.shareInfo.
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.daka_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // campId and lessonId go into the route query exactly as they came from the intent
                // extras.
                Router.route(LessonDetailActivity.this, "ubabe://tweetAddPage?camp_id=" + campId + "&lesson_id=" + lessonId);
            }
        });
        listView = findViewById(R.id.list_view);
        videosView = new LinearLayout(this);
        videosView.setOrientation(LinearLayout.VERTICAL);
        // Added as a non-selectable header, so a tap on the video block is not a list item click;
        // each video item has its own click listener instead.
        listView.addHeaderView(videosView, null, false);
        adapter = new LessonDetailAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        loadLesson();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // a check-in posted from this lesson shows when the screen comes back
        if (lessonData != null) {
            loadTweets(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    /**
     * A new map on each call, so loadTweets can add last_id without it leaking into the next
     * lesson request.
     */
    private Map<String, String> lessonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("camp_id", campId);
        params.put("lesson_id", lessonId);
        return params;
    }

    private void loadLesson() {
        new ApiRequest("/lesson/detail").post(lessonParams(), new ApiCallback<LessonDetailResponse>() {
            @Override
            public void onSuccess(LessonDetailResponse data) {
                lessonData = data;
                showVideos(data.videoList);
                shareButton.setVisibility(data.shareInfo != null && !TextUtils.isEmpty(data.shareInfo.url) ? View.VISIBLE : View.INVISIBLE);
                // The adapter's current check-in page and list are passed back unchanged, so the
                // rows stay on screen under the new lesson while the check-ins reload next.
                adapter.setData(data, adapter.getTweetList(), adapter.getDakaList());
                // Check-ins are requested only after a successful lesson load, so lessonData is
                // already set when their callback calls setData.
                loadTweets(true);
            }

            @Override
            public void onFinish() {
                // Stops the pull animation here, with false, only while lessonData is still null;
                // otherwise that stop is left to loadTweets' onFinish.
                if (lessonData == null) {
                    listView.stopRefresh(false);
                }
            }
        });
    }

    private void showVideos(List<VideoInfo> videos) {
        // Cleared first, so a refresh rebuilds the video header instead of adding a second copy of
        // each video.
        videosView.removeAllViews();
        for (final VideoInfo video : videos) {
            View item = LayoutInflater.from(this).inflate(R.layout.lesson_video_item, videosView, false);
            ImageLoader.display((ImageView) item.findViewById(R.id.video_cover_image_view), video.videoCover);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each item opens the full-screen player with its own video's url and cover,
                    // captured by the final loop variable.
                    FullVideoActivity.Launcher.start(LessonDetailActivity.this, video.videoUrl, video.videoCover);
                }
            });
            videosView.addView(item);
        }
    }

    private void loadTweets(final boolean refresh) {
        Map<String, String> params = lessonParams();
        List<TweetDetail.TweetInfo> loaded = adapter.getDakaList();
        // Same paging rule as the home list: a refresh, or no check-ins loaded yet (null or
        // empty), sends "" for the first page; otherwise the last loaded tweet's id is sent.
        params.put("last_id", refresh || loaded == null || loaded.isEmpty() ? "" : loaded.get(loaded.size() - 1).tweetId);
        new ApiRequest("/tweet/lessonTweetList").post(params, new ApiCallback<TweetList>() {
            @Override
            public void onSuccess(TweetList data) {
                // A refresh starts a new list. Load-more appends to the adapter's own list object
                // in place: 10 loaded plus a page of 10 leaves 20, and that same list goes back
                // through setData.
                List<TweetDetail.TweetInfo> list = refresh || adapter.getDakaList() == null
                        ? new ArrayList<TweetDetail.TweetInfo>() : adapter.getDakaList();
                list.addAll(data.tweets);
                // An empty page switches load-more off; any non-empty page leaves it on.
                listView.setPullLoadEnable(!data.tweets.isEmpty());
                adapter.setData(lessonData, data, list);
            }

            @Override
            public void onFinish() {
                if (refresh) {
                    listView.stopRefresh(true);
                } else {
                    listView.stopLoadMore();
                }
            }
        });
    }

    private void share() {
        // Only reachable through the share button, which is visible only once shareInfo and its
        // url are present. The three outcome callbacks are empty, so the result of sharing changes
        // nothing here.
        ShareHelper.getInstance().shareWebDefaultWithCallback(this, lessonData.shareInfo.title, lessonData.shareInfo.desc,
                lessonData.shareInfo.url, lessonData.shareInfo.icon, new ShareHelper.ShareCallback() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the lesson first; that in turn restarts the check-ins from the
        // first page.
        loadLesson();
    }

    @Override
    public void onLoadMore() {
        loadTweets(false);
    }

    @Override
    public void setPlayingCommentId(String commentId) {
        // The new id is stored first; then the list and the id that was playing before go to
        // PermissionUtils.highlightItem.
        String previousId = playingCommentId;
        playingCommentId = commentId;
        PermissionUtils.highlightItem(listView, previousId);
    }

    @Override
    public String getPlayingCommentId() {
        return playingCommentId;
    }

    @Override
    public MediaHelper getPlayer() {
        if (player == null) {
            // One player per screen, with update interval 100 and no looping. Later calls return
            // the same instance, so every row shares it and onPause and onDestroy reach it.
            player = new MediaHelper(this).setUpdateInterval(100).setLooping(false);
        }
        return player;
    }

    @Override
    public void onAuthorityChanging(String id, AuthorityModels.AuthorityOption data) {
        showLoading();
    }

    @Override
    public void onAuthorityChanged(String id, AuthorityModels.AuthorityOption authority, boolean isSuccess) {
        hideLoading();
        // After a successful authority change the check-ins reload from the first page; on failure
        // only the loading indicator goes away.
        if (isSuccess) {
            loadTweets(true);
        }
    }

    @Override
    public void onTweetDeleting(String id) {
        showLoading();
    }

    @Override
    public void onTweetDeleted(String id, boolean isSuccess) {
        hideLoading();
        // A successful delete reloads the check-ins from the first page so the removed one
        // disappears.
        if (isSuccess) {
            loadTweets(true);
        }
    }
}
