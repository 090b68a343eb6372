/*
 * Wraps a single android.media.MediaPlayer, forwarding the playback calls to it and relaying its
 * callbacks to the listener fields set here. Relays go through onMain, which either runs the
 * callback at once on the main thread or posts it there. A posted callback reads the listener
 * field when it runs, so it reaches whichever listener is set at that moment.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Stand-in for ijkplayer's AndroidMediaPlayer: an IMediaPlayer over android.media.MediaPlayer.
 * Every listener is called on the main thread, whatever thread the platform player reports on.
 */
public class AndroidMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    public AndroidMediaPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnPreparedListener != null)
                            mOnPreparedListener.onPrepared(AndroidMediaPlayer.this);
                    }
                });
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnCompletionListener != null)
                            mOnCompletionListener.onCompletion(AndroidMediaPlayer.this);
                    }
                });
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, final int percent) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnBufferingUpdateListener != null)
                            mOnBufferingUpdateListener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
                    }
                });
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnSeekCompleteListener != null)
                            mOnSeekCompleteListener.onSeekComplete(AndroidMediaPlayer.this);
                    }
                });
            }
        });
        // An error or info reported off the main thread is handed on later and counts as handled.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, final int what, final int extra) {
                if (Looper.myLooper() == Looper.getMainLooper())
                    return mOnErrorListener != null && mOnErrorListener.onError(AndroidMediaPlayer.this, what, extra);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnErrorListener != null)
                            mOnErrorListener.onError(AndroidMediaPlayer.this, what, extra);
                    }
                });
                return true;
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
                if (Looper.myLooper() == Looper.getMainLooper())
                    return mOnInfoListener != null && mOnInfoListener.onInfo(AndroidMediaPlayer.this, what, extra);
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnInfoListener != null)
                            mOnInfoListener.onInfo(AndroidMediaPlayer.this, what, extra);
                    }
                });
                return true;
            }
        });
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            mMainHandler.post(r);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mPlayer.setWakeMode(context, mode);
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void seekTo(long msec) {
        mPlayer.seekTo((int) msec);
    }

    @Override
    public void reset() {
        mPlayer.reset();
    }

    @Override
    public void release() {
        mMainHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setSpeed(float speed) {
        mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] tracks = mPlayer.getTrackInfo();
        ITrackInfo[] infos = new ITrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            final MediaPlayer.TrackInfo track = tracks[i];
            infos[i] = new ITrackInfo() {
                @Override
                public int getTrackType() {
                    return track.getTrackType();
                }

                @Override
                public String getLanguage() {
                    return track.getLanguage();
                }

                @Override
                public String getInfoInline() {
                    return track.toString();
                }
            };
        }
        return infos;
    }

    /** Index in getTrackInfo() of the selected track of that type, or -1. */
    public int getSelectedTrack(int trackType) {
        return mPlayer.getSelectedTrack(trackType);
    }

    /** Selects the track at that index in getTrackInfo(). */
    public void selectTrack(int track) {
        mPlayer.selectTrack(track);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
