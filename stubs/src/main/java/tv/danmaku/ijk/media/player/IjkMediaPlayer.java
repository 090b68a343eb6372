package tv.danmaku.ijk.media.player;

import android.os.Bundle;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer. There is no ffmpeg core here: it plays through
 * android.media.MediaPlayer like AndroidMediaPlayer. The ffmpeg options and log level have nothing
 * to tune in the platform player and are not used; the native-invoke listener is never called.
 */
public class IjkMediaPlayer extends AndroidMediaPlayer {

    public static final int IJK_LOG_DEBUG = 3;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
    }

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }
}
