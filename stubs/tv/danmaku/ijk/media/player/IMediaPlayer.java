// Declaration only: filled by issue 4 (video player).
// A small stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), written from the
// app's calls; not the vendor's code.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    /**
     * Same value as android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END.
     */
    int MEDIA_INFO_BUFFERING_END = 702;

    void pause();

    long getDuration();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
