/*
 * Declares, without behaviour, the playback calls and six listener callbacks that players
 * implement; each callback receives the player that raised it, and the error and info callbacks
 * return a boolean.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Stand-in for ijkplayer's IMediaPlayer: the player calls MediaPlayerWrapper and VideoPlayer make.
 * Both implementations here hand on to android.media.MediaPlayer; listeners run on the main thread.
 */
public interface IMediaPlayer {

    void setDataSource(Context context, Uri uri) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void setAudioStreamType(int streamType);

    void setWakeMode(Context context, int mode);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void seekTo(long msec);

    void reset();

    void release();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    void setVolume(float leftVolume, float rightVolume);

    /** Playback speed, 1.0 is normal. */
    void setSpeed(float speed);

    ITrackInfo[] getTrackInfo();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
