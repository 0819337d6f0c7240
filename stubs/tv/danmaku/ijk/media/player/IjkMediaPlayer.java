// Declaration only: filled by issue 4 (video player).
// A small stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), written from the
// app's calls; not the vendor's code. There is no native library to load or profile.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
