/*
 * Maps one post and its comments onto the detail list: row 0 is the post, row 1 a comments header,
 * then either one no-comments row or one row per comment. It implements ListAdapter directly and
 * keeps its own DataSetObservable, so the list redraws only when setData is called with refresh
 * true or the adapter is set on the list again. Each row kind inflates its own layout and keeps a
 * holder in the view tag for reuse. Comment rows get the listener so they can share playback state
 * with the screen.
 */
package com.alvilia.ubabe.daka.detail;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.tweet.TweetComments;
import com.alvilia.ubabe.tweet.TweetDetail;
import com.alvilia.ubabe.tweet.ui.CommentViewHolder;
import com.alvilia.ubabe.tweet.ui.DakaItemHolder;
import com.alvilia.ubabe.tweet.ui.DakaTitleHolder;

import java.util.List;

public class DakaDetailAdapter implements ListAdapter {

  private TweetDetail.TweetInfo tweet;
  private TweetComments commentInfo;
  /**
   * Null until comments load; null and an empty list give different row counts.
   */
  private List<TweetComments.Comment> comments;
  /**
   * Holds the observers the ListView registers; only setData notifies them.
   */
  private final DataSetObservable observers;
  private final DakaDetailActivity activity;
  private DakaDetailListener listener;
  private String tweetId;

  public DakaDetailAdapter(DakaDetailActivity activity, DakaDetailListener listener) {
    this.observers = new DataSetObservable();
    this.activity = activity;
    this.listener = listener;
  }

  /**
   * Replaces every field at once, so callers pass back whatever they want kept, e.g. getTweet()
   * when only the comments change. With refresh false no observer is told, for callers that redraw
   * another way.
   */
  public void setData(String tweetId, TweetDetail.TweetInfo tweet, TweetComments commentInfo, List<TweetComments.Comment> comments, boolean refresh) {
    this.tweetId = tweetId;
    this.tweet = tweet;
    this.commentInfo = commentInfo;
    this.comments = comments;
    if (refresh) {
      this.observers.notifyChanged();
    }
  }

  public List<TweetComments.Comment> getComments() {
    return comments;
  }

  public TweetDetail.TweetInfo getTweet() {
    return tweet;
  }

  @Override
  public int getCount() {
    // Worked counts: no comments loaded gives 2 rows (post, header); an empty list gives 3 (adds
    // the no-comments row); 5 comments give 7.
    if (this.comments == null) {
      return 2;
    }
    if (this.comments.size() == 0) {
      return 3;
    }
    return this.comments.size() + 2;
  }

  @Override
  public Object getItem(int position) {
    if (position == 0) {
      return tweet;
    }
    if (position == 1) {
      return commentInfo;
    }
    if (this.comments == null) {
      return null;
    }
    // Comment rows start at position 2, so position 4 returns comments.get(2).
    return this.comments.get(position - 2);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // Four kinds: post, header, no-comments and comment. getItemViewType returns 0 to 3 for them,
    // so a convertView is only reused for a row of the same kind.
    return 4;
  }

  @Override
  public int getItemViewType(int position) {
    // Positions 0 and 1 map straight to types 0 and 1.
    if (position <= 1) {
      return position;
    }
    if (this.comments.size() == 0) {
      return 2;
    }
    return 3;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int itemType = this.getItemViewType(position);
    switch (itemType) {
      case 0: {
        if (convertView == null) {
          convertView = LayoutInflater.from(this.activity).inflate(R.layout.daka_item, parent, false);
          // The holder is created once per inflated view and kept in its tag; later binds of a
          // reused view use the same holder.
          convertView.setTag(DakaItemHolder.create(this.activity, convertView, null));
        }
        DakaItemHolder holder = (DakaItemHolder) convertView.getTag();
        holder.bindData(this.tweetId, (TweetDetail.TweetInfo) getItem(position), true, this.activity);
        break;
      }
      case 1: {
        if (convertView == null) {
          convertView = LayoutInflater.from(this.activity).inflate(R.layout.daka_comment_title_item, parent, false);
          convertView.setTag(DakaTitleHolder.create(convertView));
        }
        ((DakaTitleHolder) convertView.getTag()).setTitleAndComments("全部评论", (TweetComments) getItem(position));
        break;
      }
      case 2: {
        if (convertView == null) {
          // This row has no holder and nothing to bind.
          convertView = LayoutInflater.from(this.activity).inflate(R.layout.daka_list_no_comments_item, parent, false);
        }
        break;
      }
      case 3: {
        if (convertView == null) {
          convertView = LayoutInflater.from(this.activity).inflate(R.layout.daka_comment_item, parent, false);
          // Comment holders get the listener, through which they reach the shared player and the
          // playing id.
          convertView.setTag(CommentViewHolder.create(this.activity, convertView, listener));
        }
        ((CommentViewHolder) convertView.getTag()).bind((TweetComments.Comment) getItem(position));
      }
    }
    return convertView;

  }

  @Override
  public boolean isEnabled(int position) {
    // Every row, including the header and the no-comments row, reports itself enabled.
    return true;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public boolean isEmpty() {
    // getCount is at least 2, so this never returns true.
    return this.getCount() == 0;
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    this.observers.registerObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    this.observers.unregisterObserver(observer);
  }

  public TweetComments getCommentInfo() {
    return commentInfo;
  }
}
