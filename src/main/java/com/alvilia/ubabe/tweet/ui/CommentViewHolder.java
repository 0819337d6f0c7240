/*
 * Binds one comment row, showing either a voice clip or emoji-rendered text. create looks up the
 * row's views in a view that is already inflated. It also fills the inherited container and
 * controller fields that VoiceItemHolder needs for playback. bind then picks the voice or the text
 * branch for each comment.
 */
package com.alvilia.ubabe.tweet.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.helper.ImageLoader;
import com.alvilia.ubabe.daka.detail.DakaDetailListener;
import com.alvilia.ubabe.tweet.TweetComments;

import platform.face.EmojiManager;

public class CommentViewHolder extends VoiceItemHolder {

    private Context context;

    private ImageView avatarView;
    private TextView nickNameView;
    private TextView timeView;
    private TextView commentsView;


    public static CommentViewHolder create(Context context, View fromView, DakaDetailListener controller) {
        CommentViewHolder holder = new CommentViewHolder();
        holder.context = context;
        holder.avatarView = fromView.findViewById(R.id.avatar_image_view);
        holder.nickNameView = fromView.findViewById(R.id.nick_name_text_view);
        holder.timeView = fromView.findViewById(R.id.time_text_view);
        holder.commentsView = fromView.findViewById(R.id.comments_text_view);
        holder.container = fromView.findViewById(R.id.voice_layout);
        holder.controller = controller;
        return holder;
    }

    public void bind(TweetComments.Comment comment) {
        ImageLoader.displayUrl(context, comment.userImg, R.drawable.mp_media_placeholder, R.drawable.mp_media_error, avatarView);
        nickNameView.setText(comment.name);

        timeView.setText(comment.createAtStr);

        TweetComments.Audio audio = comment.audio;
        // A clip counts only when audio exists and its url is non-empty. That guarantees bindVoice
        // can read comment.audio, and hiding the text view keeps the two branches from ever
        // showing together.
        if (audio != null && !TextUtils.isEmpty(audio.url)) {
            container.setVisibility(View.VISIBLE);
            commentsView.setVisibility(View.GONE);
            bindVoice(comment);
        } else {
            // The text branch hides the voice container, so a reused row that earlier held a clip
            // stops showing it.
            container.setVisibility(View.GONE);
            commentsView.setVisibility(View.VISIBLE);
            commentsView.setText(EmojiManager.getInstance().buildEmojiSpannable(context, comment.content));
        }
    }
}
