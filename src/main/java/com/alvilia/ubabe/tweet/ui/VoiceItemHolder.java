/*
 * Drives voice-clip playback for a comment row through a player that the controller owns and all
 * rows share. bindVoice sets the duration label and restores the icon to match whether this
 * comment is playing or paused. It also installs a click handler that either toggles the current
 * clip or starts a new one. attachPlayerListener keeps one listener per icon view in the view's
 * tag and hands it to the player, so completion and errors reset the icon. Subclasses must set
 * container and controller before calling bindVoice.
 */
package com.alvilia.ubabe.tweet.ui;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.player.PlayerListenerAdapter;
import com.alvilia.ubabe.core.helper.ToastHelper;
import com.alvilia.ubabe.daka.detail.DakaDetailListener;
import com.alvilia.ubabe.tweet.TweetComments;

public abstract class VoiceItemHolder {

    /**
     * Shared by every row bound with it. It tracks which comment id is current and owns the
     * player, and rows compare their id against it to choose an icon.
     */
    protected DakaDetailListener controller;

    protected LinearLayout container;

    //是否可播放
    private boolean isPlayable(TweetComments.Comment comment) {
        // A non-empty comment id and a controller are both required. That is what lets later code
        // call commentId.equals and controller methods without null checks.
        return !TextUtils.isEmpty(comment.commentId) && controller != null;
    }

    protected void bindVoice(final TweetComments.Comment comment) {

        // Without the voice layout the method returns before setting the label or the click
        // handler.
        if (container == null) return;

        ((TextView) container.findViewById(R.id.voice_text_view))
                .setText(String.format("%s\u2033", comment.audio.duration));

        // Only the row whose id matches the controller's current id, with the player playing or
        // paused, shows live state. A paused clip gets the static icon but still reattaches the
        // listener, so a later completion or error reaches this icon.
        if (isPlayable(comment) && comment.commentId.equals(controller.getPlayingCommentId()) &&
                (controller.getPlayer().isPlaying() || controller.getPlayer().isPaused())) {
            ImageView imageView = container.findViewById(R.id.voice_image_view);
            if (controller.getPlayer().isPlaying()) {
                imageView.setImageResource(R.drawable.audio_abunation_list);
                AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
                drawable.start();
            } else {
                imageView.setImageResource(R.drawable.voice_item_tag);
            }
            attachPlayerListener(imageView);
        } else {
            ((ImageView) container.findViewById(R.id.voice_image_view)).setImageResource(R.drawable.voice_item_tag);
        }

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ImageView imageView = view.findViewById(R.id.voice_image_view);
                if (!isPlayable(comment)) return;

                // Tapping the current clip toggles it, and the result of togglePlay picks the
                // animated or static icon. Tapping any other clip first records its id and then
                // plays its url, so the id check on a later rebind matches the new clip.
                if (comment.commentId.equals(controller.getPlayingCommentId())) {
                    if (controller.getPlayer().togglePlay()) {
                        imageView.setImageResource(R.drawable.audio_abunation_list);
                        AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
                        drawable.start();
                    } else {
                        imageView.setImageResource(R.drawable.voice_item_tag);
                    }
                } else {
                    controller.setPlayingCommentId(comment.commentId);
                    controller.getPlayer().play(comment.audio.url);
                    imageView.setImageResource(R.drawable.audio_abunation_list);
                    AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
                    drawable.start();
                }

                //再一次绑定Listener，以动画一致
                attachPlayerListener(imageView);
            }
        });
    }

    private void attachPlayerListener(final ImageView imageView) {
        PlayerListenerAdapter playerListener;
        // The tag is null only on first use, so a listener is created once per icon view and
        // stored in its tag. Later calls reuse it.
        if (imageView.getTag() == null && !(imageView.getTag() instanceof PlayerListenerAdapter)) {
            playerListener = new PlayerListenerAdapter() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    super.onCompletion(mp);

                    if (imageView != null) {
                        // At the end, the icon is replaced with the static drawable.
                        imageView.setImageResource(R.drawable.voice_item_tag);
                    }
                }

                @Override
                public void onProgressChanged(MediaPlayer mp, @Nullable SeekBar seekBar, boolean fromUser, int progress, int max) {

                }

                @Override
                public void onError(MediaPlayer mp) {
                    super.onError(mp);

                    // Shows a toast naming the comment whose audio failed.
                    ToastHelper.toast("\u97f3\u9891\u9519\u8bef\uff1a" + controller.getPlayingCommentId());
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.voice_item_tag);
                    }
                }
            };
            imageView.setTag(playerListener);
        } else {
            playerListener = (PlayerListenerAdapter) imageView.getTag();
        }

        // The listener is passed to the player again on every call, even when it is reused, so the
        // player is pointed back at this icon after other rows register theirs.
        controller.getPlayer().setPlayerListener(playerListener);
    }
}
