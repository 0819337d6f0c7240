/*
 * Shows one local video file in a VideoView. The factory stores the path, and onCreateView loads
 * that file as a thumbnail and gives the VideoView the path and a MediaController. Playback starts
 * once the player is prepared, and the thumbnail is hidden at that point. pauseVideo and
 * resumeVideo share the shouldResume flag, so only a video that was playing when paused is
 * restarted. releaseVideo stops playback, drops the VideoView and clears the flag, after which
 * pause and resume do nothing. Its presenter is a PlayVideoPresenter with no behaviour of its own.
 */
package com.alvilia.ubabe.core.mediapicker.feature.preview.video.play;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.mediapicker.ui.fragment.BasePresenterFragment;
import com.alvilia.ubabe.core.picker.builder.MediaPicker;

import java.io.File;

/**
 * 用于播放视频的fragment
 */

public class PlayVideoFragment extends BasePresenterFragment<PlayVideoContract.PlayVideoView<PlayVideoContract.Presenter>, PlayVideoContract.Presenter> implements PlayVideoContract.PlayVideoView<PlayVideoContract.Presenter> {
    /**
     * Set in onCreateView and set to null by releaseVideo; pauseVideo and resumeVideo check it for
     * null before use.
     */
    private VideoView videoView;
    /** 视频地址 */
    private String videoPath;
    /** 是否应该在resume的时候继续开启播放 */
    private boolean shouldResume;

    /** 用于保存视频地址的key */
    public static final String VIDEO_FILE_PATH_KEY = "BUNDLE_video_file_path";

    /**
     * 初始化播放视频的fragment
     * @param videoPath 视频地址
     * @return 播放视频的fragment
     */
    public static PlayVideoFragment newInstance(String videoPath) {
        PlayVideoFragment playVideoFragment = new PlayVideoFragment();
        // onCreateView reads the path from this field, so it must be set before the view is
        // created.
        playVideoFragment.videoPath = videoPath;
        return playVideoFragment;
    }

    /**
     * 使其能释放视频播放相关器件
     */
    @Override
    protected void releaseVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        // With the flag cleared and the view gone, a later resumeVideo cannot restart anything.
        shouldResume = false;
    }

    /**
     * 使其能够暂停视频播放
     */
    @Override
    public void pauseVideo() {
        super.pauseVideo();
        // Pause only while playing; pausing an idle or unprepared VideoView has nothing to stop.
        // A video paused here is started again by resumeVideo.
        shouldResume = videoView != null && videoView.isPlaying();
        if (shouldResume) {
            videoView.pause();
        }
    }

    /**
     * 使其能够重新开始视频播放
     */
    @Override
    public void resumeVideo() {
        super.resumeVideo();
        // Only restarts a video that pauseVideo paused while it was playing.
        if (shouldResume && videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onViewDetached() {

    }

    @Override
    protected PlayVideoContract.Presenter createPresenter() {
        return new PlayVideoPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup containerView,
            @Nullable Bundle savedInstanceState) {
        //加载layout
        View rootView = inflater.inflate(R.layout.mp_fragment_play_video, containerView, false);
        //获取视频播放器
        videoView = rootView.findViewById(R.id.vv_play_video);
        //获取视频的缩略图
        final AppCompatImageView thumbnail = rootView.findViewById(R.id.iv_play_video_thumbnail);
        // With a null or empty path, or no attached activity, the VideoView gets no source and the
        // thumbnail is not loaded, so nothing plays.
        if (!TextUtils.isEmpty(videoPath) && getActivity() != null) {
            //显示视频的缩略图(第一帧)
            MediaPicker.getImageLoader().load(this, new File(videoPath), R.drawable.mp_media_placeholder, R.drawable.mp_media_error, thumbnail);
            //设置视频地址
            videoView.setVideoPath(videoPath);
            //设置媒体控制器
            videoView.setMediaController(new MediaController(getActivity()));
            //设置视频准备完成的监听器
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Playback starts on its own when preparation finishes, and the thumbnail stays
                // visible until then to cover the empty player.
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    //隐藏掉缩略图
                    thumbnail.setVisibility(View.GONE);
                    //开始播放视频
                    videoView.start();
                }
            });
        }
        return rootView;
    }

    @Override
    public void bindPresenter(@NonNull PlayVideoContract.Presenter presenter) {
        // Stores the presenter in the field used by the base fragment; no other wiring happens
        // here.
        this.presenter = presenter;
    }
}
