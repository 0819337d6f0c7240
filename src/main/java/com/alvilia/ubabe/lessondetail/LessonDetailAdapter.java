/*
 * A ListAdapter for the lesson detail screen that puts lesson images above the daka tweets. The
 * rows come in this order: one image row per lessonText image, one title row, then one row per
 * TweetInfo in dakaList. If dakaList is non-null but empty, a single "no tweets" row replaces the
 * tweet rows. getCount, getItem and getItemViewType each derive these ranges from the same counts,
 * so a change to one must be matched in the others. setData replaces all inputs together and
 * notifies observers.
 */
package com.alvilia.ubabe.lessondetail;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.DisplayUtils;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.registration.ImageItem;
import com.alvilia.ubabe.daka.detail.DakaDetailListener;
import com.alvilia.ubabe.tweet.TweetDetail;
import com.alvilia.ubabe.tweet.TweetList;
import com.alvilia.ubabe.tweet.ui.DakaItemHolder;
import com.alvilia.ubabe.tweet.ui.DakaTitleHolder;

import java.util.List;

public class LessonDetailAdapter implements ListAdapter {

    private final DataSetObservable observable = new DataSetObservable();
    /**
     * Used as the context for inflating and for screen width. It is also passed to every
     * DakaItemHolder, along with dakaOptions.
     */
    private final LessonDetailActivity activity;
    private DakaDetailListener dakaOptions;

    private LessonDetailResponse lessonData;

    private List<TweetDetail.TweetInfo> dakaList;
    private TweetList tweetList;

    LessonDetailAdapter(LessonDetailActivity activity, DakaDetailListener dakaOptions) {
        this.activity = activity;
        this.dakaOptions = dakaOptions;
    }

    /**
     * A null response, lesson text or image list each count as zero images.
     */
    private int getLessonTextCount() {
        return lessonData == null || lessonData.lessonText == null || lessonData.lessonText.images == null ? 0 : lessonData.lessonText.images.size();
    }

    private int getDakaCount() {
        return dakaList == null ? 0 : dakaList.size();
    }

    /**
     * Returns the stored reference itself, as passed to setData.
     */
    List<TweetDetail.TweetInfo> getDakaList() {
        return dakaList;
    }

    LessonDetailResponse getLessonData() {
        return lessonData;
    }

    /**
     * For callers that change the stored lists in place. setData notifies on its own.
     */
    public void notifyDataChanged() {
        observable.notifyChanged();
    }

    @Override
    public int getCount() {
        int lessonTextCount = getLessonTextCount();
        int dakaCount = getDakaCount();
        // lesson images, one title row, then the daka items or a single "no items" row
        return lessonTextCount + 1 + (dakaCount == 0 && dakaList != null ? 1 : dakaCount);
    }

    @Override
    public Object getItem(int position) {
        int lessonTextCount = getLessonTextCount();
        int dakaCount = getDakaCount();
        // Positions below lessonTextCount are images. Position lessonTextCount is the title row,
        // which has no item (null).
        if (position < lessonTextCount) {
            return lessonData.lessonText.images.get(position);
        } else if (position == lessonTextCount) {
            return null;
        } else{
            // When dakaList is null, getCount ends at the title row, so positions past the title
            // only occur when dakaList is non-null.
            if(dakaList.size() == 0)
                return null;
            else
                return dakaList.get(position - lessonTextCount - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0:
                // getViewTypeCount returns 4, so the ListView hands back only a recycled view of
                // the same type. Each case can therefore trust the tag it set on inflate.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.common_list_item_image_view, parent, false);
                    ImageHolder holder = new ImageHolder();
                    holder.imageView = (ImageView) convertView;
                    convertView.setTag(holder);
                }
                ImageHolder holder = (ImageHolder) convertView.getTag();
                ImageItem item = (ImageItem) getItem(position);
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // Same sizing as QaAdapter: a width of zero or less gives height 0. Otherwise the
                // height is the screen width divided by the image width, times the image height.
                if (item.width <= 0) {
                    params.height = 0;
                } else {
                    // scale the image to the screen width, keeping its aspect ratio
                    params.height = (int)(1.0 * DisplayUtils.getScreenWidth(activity) / item.width * item.height);
                }
                holder.imageView.setLayoutParams(params);
                ImageLoader.display(holder.imageView, item.url);
                break;
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.daka_comment_title_item, parent, false);
                    convertView.setTag(DakaTitleHolder.create(convertView));
                }
                // final so the delayed runnable below can use the holder found at bind time.
                final DakaTitleHolder titleHolder = (DakaTitleHolder) convertView.getTag();

                // The title is set after 400 ms, and only when there is at least one row besides
                // it. tweetList is read when the runnable runs, so it uses the latest setData.
                convertView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getCount() > 1)
                            titleHolder.setTitleAndItem("打卡动态", tweetList);
                    }
                }, 400);
                break;
            case 2:
                if(convertView == null){
                    // A fixed layout with no holder or data. Reuse needs no rebinding.
                    convertView = LayoutInflater.from(activity).inflate(R.layout.daka_list_no_tweets_item, parent, false);
                }
                break;
            case 3:
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.daka_item, parent, false);
                    convertView.setTag(DakaItemHolder.create(activity, convertView, dakaOptions));
                }
                DakaItemHolder tweetHolder = (DakaItemHolder) convertView.getTag();
                TweetDetail.TweetInfo tweet = (TweetDetail.TweetInfo) getItem(position);
                // The holder is rebound on every call, because a recycled tweet row may carry a
                // different tweet.
                tweetHolder.bindData(tweet.tweetId, tweet, false, activity);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        int lessonTextCount = getLessonTextCount();
        int dakaCount = getDakaCount();
        if (position < lessonTextCount) {
            return 0;
        } else if (position == lessonTextCount) {
            return 1;
        } else {
            // Same decision as getItem: an empty list yields the single placeholder type.
            // Otherwise this is a tweet row.
            if(dakaList.size() == 0)
                return 2;
            else
                return 3;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is an image, 1 the title, 2 the empty placeholder, and 3 a tweet.
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Stores the three references as given, without copying. Later in-place changes to them need
     * notifyDataChanged. tweetList is what the delayed title runnable reads.
     */
    void setData(LessonDetailResponse lessonData, TweetList tweetList, List<TweetDetail.TweetInfo> dakaList) {
        this.tweetList = tweetList;
        this.lessonData = lessonData;
        this.dakaList = dakaList;
        observable.notifyChanged();
    }

    TweetList getTweetList() {
        return tweetList;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    private static class ImageHolder {
        ImageView imageView;
    }

}
