/*
 * Shows one check-in post and its comments in a pull-to-refresh list, and lets the user add a
 * comment or share the post. A refresh reloads the post first through loadTweet; its success then
 * reloads the first page of comments, and load-more pages on from the last shown comment id. The
 * adapter holds the post and the comments, and each setData call replaces all of them, so the
 * activity reads back getTweet and getComments to build the next state. Adapter rows call back
 * into this activity to share one lazily created MediaHelper and the id of the comment being
 * played.
 */
package com.alvilia.ubabe.daka.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.limxing.xlistview.view.XListView;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.ApiRequest;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.ShareHelper;
import com.alvilia.ubabe.core.helper.ShareInfo;
import com.alvilia.ubabe.core.helper.registration.AuthorityModels;
import com.alvilia.ubabe.core.player.MediaHelper;
import com.alvilia.ubabe.core.util.PermissionUtils;
import com.alvilia.ubabe.tweet.TweetComments;
import com.alvilia.ubabe.tweet.TweetDetail;
import com.alvilia.ubabe.tweet.ui.DakaItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.http.callback.HttpCallback;
import platform.http.callback.SimpleCallback;
import platform.http.result.BaseResult;

/**
 * Serves as the list's pull listener, the post row's action listener and the rows'
 * DakaDetailListener, so every callback reaches the same screen state.
 */
public class DakaDetailActivity extends BaseActivity implements View.OnClickListener,
    XListView.IXListViewListener, DakaItemHolder.TweetActionListener, DakaDetailListener{

  private DakaDetailAdapter adapter;
  /**
   * Intent extra with the id of the post to show; onCreate reads it once, and every request sends
   * it as tweet_id.
   */
  public static final String EXTRA_TWEET_ID = "tweetId";
  private String tweetId;
  /**
   * Set from the latest getTweetInfo reply. The share button is visible only while this holds a
   * non-empty url, and share() reads its fields without a null check.
   */
  private ShareInfo shareInfo;
  private XListView listView;
  private EditText commentInput;
  private View publishButton;
  private ImageView shareButton;

  /**
   * Created on the first getPlayer call, paused in onPause and released in onDestroy; stays null
   * if no row ever asks for it.
   */
  private MediaHelper player;
  /**
   * Null until setPlayingCommentId is first called. Each change passes the previous value to
   * PermissionUtils.highlightItem.
   */
  private String playingCommentId = null;
  private String pendingText;

  @Override
  public String getPlayingCommentId() {
    return this.playingCommentId;
  }

  @Override
  public MediaHelper getPlayer() {
    // Lazy creation means a screen whose comments are never played builds no player; the update
    // interval of 100 and no looping apply to every playback through this instance.
    if (player == null) {
      player = new MediaHelper(this).setUpdateInterval(100).setLooping(false);
    }
    return player;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bt_dis_detail_pub:
        submitComment();
        break;
      case R.id.title_bar_right_button:
        share();
        break;
      case R.id.title_bar_back_button:
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    tweetId = intent.getStringExtra(EXTRA_TWEET_ID);
    setContentView(R.layout.daka_detail_activity);
    findViewById(R.id.title_bar_back_button).setOnClickListener(this);
    shareButton = findViewById(R.id.title_bar_right_button);
    shareButton.setImageResource(R.drawable.share);
    // Hidden until the post loads, because share() needs the shareInfo from the server reply.
    shareButton.setVisibility(View.INVISIBLE);
    shareButton.setOnClickListener(this);
    ((TextView) findViewById(R.id.title_bar_text_view)).setText("打卡详情页");

    listView = findViewById(R.id.list_view);
    adapter = new DakaDetailAdapter(this, this);
    listView.setAdapter(adapter);
    // Pull to refresh is on from the start; load-more stays off until a refresh returns at least
    // one comment.
    listView.setXListViewListener(this);
    listView.setPullRefreshEnable(true);
    listView.setPullLoadEnable(false);
    commentInput = findViewById(R.id.ed_dis_detail);
    publishButton = findViewById(R.id.bt_dis_detail_pub);
    publishButton.setOnClickListener(this);
    loadTweet();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (player != null) {
      player.release();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (this.player != null) {
      this.player.pause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void loadTweet() {
    Map<String, String> params = new HashMap<>();
    params.put("tweet_id", tweetId);
    ApiRequest req = new ApiRequest("/tweet/getTweetInfo");
    req.post(params, new HttpCallback<TweetDetail>() {

      @Override
      public void onSuccess(@NonNull TweetDetail data) {
        shareInfo = data.shareInfo;
        if ((shareInfo == null) || TextUtils.isEmpty(shareInfo.url)) {
          shareButton.setVisibility(View.INVISIBLE);
        } else {
          shareButton.setVisibility(View.VISIBLE);
        }
        // Passes null comments, so until loadComments answers the adapter shows only the post and
        // the header (getCount gives 2); true notifies so the list redraws now.
        adapter.setData(tweetId, data.tweetInfo, null, null, true);
        loadComments(true);
      }

      @Override
      protected void onFailure(BaseResult result) {
        // Without the tweet no comments load, so the refresh ends here.
        super.onFailure(result);
        listView.stopRefresh(false);
      }
    });
  }

  private void loadComments(final boolean refresh) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("tweet_id", tweetId);
    // A refresh asks for the first page with an empty last_comment_id; load-more sends the id of
    // the last loaded comment, e.g. with comments c1 to c20 shown it sends c20's id.
    if (refresh) {
      params.put("last_comment_id", "");
    } else {
      List<TweetComments.Comment> comments = adapter.getComments();
      if ((comments != null) && (comments.size() > 0)) {
        params.put("last_comment_id", adapter.getComments().get(adapter.getComments().size() - 1).commentId);
      } else {
        params.put("last_comment_id", "");
      }
    }
    ApiRequest request = new ApiRequest("/comment/tweetCommentList");
    request.post(params, new HttpCallback<TweetComments>() {
      @Override
      public void onFinish() {
        // Stops whichever spinner this request started, the pull-refresh one or the load-more one.
        super.onFinish();
        if (refresh) {
          listView.stopRefresh(true);
        } else {
          listView.stopLoadMore();
        }
      }

      @Override
      public void onSuccess(@NonNull TweetComments data) {
        if (refresh) {
          // The first page replaces the comment list. The adapter is then set on the list again
          // instead of notifying, which is why false is passed here.
          adapter.setData(tweetId, adapter.getTweet(), data, data.comments, false);
          listView.setAdapter(adapter);
        } else {
          // Load-more appends the new page to a fresh copy of the current comments, so the adapter
          // gets a new list and the one it held is not changed.
          List<TweetComments.Comment> comments = new ArrayList<>();
          comments.addAll(adapter.getComments());
          comments.addAll(data.comments);
          adapter.setData(tweetId, adapter.getTweet(), data, comments, true);
        }
        // An empty page turns load-more off; a refresh with comments turns it back on, while a
        // non-empty load-more page leaves it as it was.
        if (data.comments.size() > 0) {
          if (refresh) {
            listView.setPullLoadEnable(true);
          }
        } else {
          listView.setPullLoadEnable(false);
        }
      }
    });
  }

  @Override
  public void setPlayingCommentId(String commentId) {
    String previousId = playingCommentId;
    playingCommentId = commentId;
    PermissionUtils.highlightItem(listView, previousId);
  }

  // 刷新：重新加载打卡内容和评论
  @Override
  public void onRefresh() {
    loadTweet();
  }

  // 加载更多评论
  @Override
  public void onLoadMore() {
    loadComments(false);
  }

  @Override
  public void onAuthorityChanging(String tweetId, AuthorityModels.AuthorityOption authority) {
    // The loading indicator stays until onAuthorityChanged arrives.
    showLoading();
  }

  @Override
  public void onAuthorityChanged(String tweetId, AuthorityModels.AuthorityOption authority, boolean succ) {
    hideLoading();
    if (succ) {
      // A successful change reloads the post and, through it, the comments; on failure the shown
      // state is kept.
      loadTweet();
    }
  }

  @Override
  public void onTweetDeleted(String tweetId, boolean succ) {
    hideLoading();
    if (succ) {
      // The post no longer exists, so the screen closes.
      finish();
    }
  }

  @Override
  public void onTweetDeleting(String tweetId) {
    showLoading();
  }

  private void submitComment() {
    Map<String, String> params = new HashMap<>();
    params.put("tweet_id", tweetId);
    // The text is sent as typed. On success the box is cleared, the keyboard hidden and the whole
    // post reloaded, so the new comment appears in the refreshed list.
    params.put("content", this.commentInput.getText().toString());
    new ApiRequest("/comment/add").get(params, new SimpleCallback() {
      @Override
      public void onSuccess() {
        commentInput.setText("");
        hideSoftInput();
        loadTweet();
      }
    });
  }

  private void share() {
    ShareHelper helper = ShareHelper.getInstance();
    // The share result is not used; all three callbacks are empty.
    helper.shareWebDefaultWithCallback(this, shareInfo.title, shareInfo.desc, shareInfo.url, shareInfo.icon, new ShareHelper.ShareCallback() {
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
}
