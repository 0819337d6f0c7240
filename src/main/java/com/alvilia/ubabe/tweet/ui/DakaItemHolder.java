/*
 * Binds one tweet to its row: author, text, photo grid, like count, comment count, share button,
 * an owner-only menu for visibility and deletion, and the first top comment as voice or text.
 * create() looks up every view once, and bindData can run again on the same row, so each call
 * resets visibility and replaces click listeners rather than adding to them. Most taps route to
 * the tweet's detail schema. Menu and like actions are delegated to listener classes that keep a
 * reference back to this holder for its activity and like counter.
 */
package com.alvilia.ubabe.tweet.ui;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.BaseActivity;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.core.helper.Router;
import com.alvilia.ubabe.core.helper.ShareHelper;
import com.alvilia.ubabe.core.helper.registration.AuthorityManager;
import com.alvilia.ubabe.core.helper.registration.AuthorityModels.AuthorityOption;
import com.alvilia.ubabe.core.helper.login.UserSession;
import com.alvilia.ubabe.core.mediapicker.feature.preview.media.PreviewMediaActivity;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.daka.detail.DakaDetailListener;
import com.alvilia.ubabe.tweet.FeedItem;
import com.alvilia.ubabe.tweet.TweetDetail.TweetInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import platform.face.EmojiManager;

public class DakaItemHolder extends VoiceItemHolder {
    /**
     * The only way to build a holder, since the constructor is private; it also sets the inherited
     * container and controller fields.
     */
    public static DakaItemHolder create(BaseActivity activity, View container, DakaDetailListener controller) {
        DakaItemHolder dakaViewHolder = new DakaItemHolder(activity);
        dakaViewHolder.rootView = container;
        dakaViewHolder.controller = controller;
        dakaViewHolder.voiceContentTextView = container.findViewById(R.id.voice_content_text_view);
        dakaViewHolder.container = container.findViewById(R.id.voice_layout);
        dakaViewHolder.voiceAllLayout = container.findViewById(R.id.voice_all_layout);
        dakaViewHolder.avatarImageView = container.findViewById(R.id.avatar_image_view);
        dakaViewHolder.nickNameTextView = container.findViewById(R.id.nick_name_text_view);
        dakaViewHolder.essenceImageView = container.findViewById(R.id.essence_image_view);
        dakaViewHolder.moreButton = container.findViewById(R.id.more_button);
        dakaViewHolder.ageTextView = container.findViewById(R.id.age_text_view);
        dakaViewHolder.contentTextView = container.findViewById(R.id.daka_content_text_view);
        dakaViewHolder.someButton = container.findViewById(R.id.some_button);
        dakaViewHolder.photosViewGroup = container.findViewById(R.id.photos_view_group);
        dakaViewHolder.timeTextView = container.findViewById(R.id.daka_time_text_view);
        dakaViewHolder.commentsNumTextView = container.findViewById(R.id.comments_num_text_view);
        dakaViewHolder.zanTextView = container.findViewById(R.id.zan_text_view);
        dakaViewHolder.shareButton = container.findViewById(R.id.share_button);
        dakaViewHolder.bottomSeparatorView = container.findViewById(R.id.bottom_separator_view);
        dakaViewHolder.teachersCommentTextView = container.findViewById(R.id.teachers_comment_text_view);
        return dakaViewHolder;
    }

    private DakaItemHolder(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Used as the context for image loading, routing and inflation, and read by the menu listeners
     * to show dialogs.
     */
    final BaseActivity activity;
    private View rootView;
    private ImageView avatarImageView;
    private TextView nickNameTextView;
    private ImageView essenceImageView;
    public View moreButton;
    private TextView ageTextView;
    private TextView contentTextView;
    private View someButton;
    private LinearLayout photosViewGroup;
    private TextView timeTextView;
    private TextView commentsNumTextView;
    /**
     * Package-visible so LikeResponseCallback can update the count after a successful like.
     */
    TextView zanTextView;
    private View shareButton;
    private View bottomSeparatorView;
    private TextView teachersCommentTextView;
    private LinearLayout voiceAllLayout;
    private TextView voiceContentTextView;

    /**
     * A null tweet returns early and leaves the row showing whatever it held before. isComment
     * selects the expanded layout: full text, no top comment, no comment-count link and a hidden
     * separator. id is the tweet id sent with like and menu requests.
     */
    public void bindData(String id, final TweetInfo tweet, boolean isComment, TweetActionListener listener) {
        if (null == tweet) {
            return;
        }
        ImageLoader.displayUrl(activity, tweet.userImg, R.drawable.mp_media_placeholder, R.drawable.mp_media_error, avatarImageView);
        nickNameTextView.setText(tweet.babeName + tweet.relation);
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        essenceImageView.setVisibility("1".equals(tweet.isEssence) ? View.VISIBLE : View.INVISIBLE);
        ageTextView.setText(tweet.babeAge);
        // content
        if (isComment) {
            // Line limits are set on each bind because a reused view keeps the previous call's
            // settings.
            contentTextView.setMaxLines(Integer.MAX_VALUE);
        } else {
            contentTextView.setMaxLines(3);
            contentTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        contentTextView.setText(EmojiManager.getInstance().buildEmojiSpannable(activity, tweet.content));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.route(activity, tweet.detailSchema);
            }
        });
        contentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.route(activity, tweet.detailSchema);
            }
        });
        someButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.route(activity, tweet.detailSchema);
            }
        });
        // A width of zero means the group has not been measured yet; posting defers loadPhotos
        // until after layout so each tile's width, one third of the group, is not zero.
        if (photosViewGroup.getMeasuredWidth() == 0) {
            photosViewGroup.post(new Runnable() {
                @Override
                public void run() {
                    loadPhotos(tweet);
                }
            });
        } else {
            loadPhotos(tweet);
        }
        timeTextView.setText(tweet.createAtStr);
        // Concatenating with an empty string passes text; setText with a plain int would be taken
        // as a string resource id.
        zanTextView.setText("" + tweet.zanNum);
        // A tweet already liked ("1") gets a disabled like button, so it can be liked once from
        // here.
        zanTextView.setEnabled(!"1".equals(tweet.isZan));
        zanTextView.setOnClickListener(new LikeClickListener(this, id, tweet));
        // The empty listener replaces any routing listener left from an earlier non-comment bind
        // of this row.
        if (isComment) {
            commentsNumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            bottomSeparatorView.setVisibility(View.INVISIBLE);
        } else {
            commentsNumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.route(activity, tweet.detailSchema);
                }
            });
            bottomSeparatorView.setVisibility(View.VISIBLE);
        }
        commentsNumTextView.setText(tweet.commentNum);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without share info the tap does nothing.
                if (tweet.shareInfo == null) {
                    return;
                }
                ShareHelper shareHelper = ShareHelper.getInstance();
                shareHelper.shareImageUrlAndReport(activity, tweet.shareInfo.icon, SHARE_MEDIA.WEIXIN_CIRCLE, tweet.tweetId);
            }
        });

        // Only the author sees the more button. The menu labels are each authority option's key in
        // list order, followed by one delete entry; checkedChoices stays 0 when the tweet's
        // authority is null or matches no option. Example: options A, B, C with tweet.authority
        // equal to B's value give labels A, B, C, delete and a checked index of 1.
        if (tweet.userId != null && tweet.userId.equals(UserSession.getInstance().getUserId())) {
            String[] choices =
                    new String[AuthorityManager.getInstance().authorityOptions.size() + 1];
            int checkedChoices = 0;
            for (int i = 0; i < AuthorityManager.getInstance().authorityOptions.size(); i++) {
                AuthorityOption option = AuthorityManager.getInstance().authorityOptions.get(i);
                choices[i] = option.key;
                if (tweet.authority != null && tweet.authority.equals(option.value)) {
                    checkedChoices = i;
                }
            }
            choices[AuthorityManager.getInstance().authorityOptions.size()] = "删除";

            // The dialog listener keeps the choices built here, so AuthorityChoiceListener's index
            // lookup relies on authorityOptions being unchanged between this bind and the tap.
            moreButton.setOnClickListener(new ShowAuthorityDialogListener(this, choices, checkedChoices, listener, tweet, id));
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.INVISIBLE);
        }

        // Only the first top comment is shown, and only in list mode. A non-empty audio url shows
        // the voice layout and hides the text; otherwise the content is shown as text.
        // Html.fromHtml renders markup in the comment content in both cases.
        if (!isComment && tweet.topComments != null && tweet.topComments.comments.size() > 0) {
            if (tweet.topComments.comments.get(0).audio != null && !TextUtils.isEmpty(tweet.topComments.comments.get(0).audio.url)) {
                teachersCommentTextView.setVisibility(View.GONE);
                voiceAllLayout.setVisibility(View.VISIBLE);
                voiceAllLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.route(activity, tweet.detailSchema);
                    }
                });

                voiceContentTextView.setText(Html.fromHtml(tweet.topComments.comments.get(0).content));
                super.bindVoice(tweet.topComments.comments.get(0));
            } else {
                teachersCommentTextView.setText(Html.fromHtml(tweet.topComments.comments.get(0).content));
                teachersCommentTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.route(activity, tweet.detailSchema);
                    }
                });
                teachersCommentTextView.setVisibility(View.VISIBLE);
                voiceAllLayout.setVisibility(View.GONE);
            }
        } else {
            // Comment mode or no top comments hides both views.
            teachersCommentTextView.setVisibility(View.GONE);
            voiceAllLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the grid from scratch: rows of three square tiles, each one third of the group's
     * measured width. Row count is ceil((n + 1) / 3) for n media, so 5 media give 2 rows of 3 and
     * 2, and 3 media give 2 rows where the second holds no tiles. Tapping a tile opens the preview
     * at that tile's index over the whole list.
     */
    private void loadPhotos(final TweetInfo tweet) {
        photosViewGroup.removeAllViews();
        int width = photosViewGroup.getMeasuredWidth() / 3;
        final ArrayList<FeedItem> medias = tweet.getMediaItems();
        for (int i = 0; i < Math.ceil((double) (medias.size() + 1) / 3); i++) {
            LinearLayout containerLayout = new LinearLayout(activity);
            containerLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerLayout.setLayoutParams(layoutParams);
            for (int j = 0; j < 3; j++) {
                final int index = i * 3 + j;
                if (index < medias.size()) {
                    final View item = LayoutInflater.from(activity).inflate(R.layout.daka_activity_photo_item_view, containerLayout, false);
                    View videoTag = item.findViewById(R.id.video_tag);
                    ViewGroup.LayoutParams params = item.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    item.setLayoutParams(params);
                    ImageView imageView = item.findViewById(R.id.photo_image_view);
                    FeedItem mediaItem = medias.get(index);
                    // Videos show a tag and pass the video url to the image loader; other media
                    // load their thumbnail url.
                    videoTag.setVisibility(mediaItem.getType() == MediaType.TYPE_VIDEO ? View.VISIBLE : View.GONE);
                    String showUrl = (mediaItem.getType() == MediaType.TYPE_VIDEO ? mediaItem.getVideoUrl() : mediaItem.getThumbUrl());
                    ImageLoader.displayUrl(activity, showUrl, R.drawable.mp_media_placeholder, R.drawable.mp_media_error, imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreviewMediaActivity.start(activity, medias, index);
                        }
                    });
                    // The item layout has a delete button, which is hidden here.
                    item.findViewById(R.id.delete_button).setVisibility(View.GONE);
                    containerLayout.addView(item);
                }
            }
            photosViewGroup.addView(containerLayout);
        }
    }

    /**
     * Callbacks come in pairs: the -ing method fires before a request is posted and the -ed method
     * reports its result with a success flag. The request classes in this package check for a null
     * listener before calling.
     */
    public interface TweetActionListener {
        void onAuthorityChanging(String id, AuthorityOption data);

        void onAuthorityChanged(String id, AuthorityOption authority, boolean isSuccess);

        void onTweetDeleting(String id);

        void onTweetDeleted(String id, boolean isSuccess);
    }
}
