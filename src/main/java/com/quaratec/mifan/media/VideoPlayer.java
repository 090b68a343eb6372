/*
 * Adds video display to MediaPlayerWrapper: it attaches a SurfaceHolder to the underlying player,
 * while all playback, state and focus handling stay in the parent.
 */
package com.quaratec.mifan.media;

import android.content.Context;
import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayer extends MediaPlayerWrapper {

    public VideoPlayer(String videoUrl, Context context, int mediaType) {
        super(videoUrl, context, mediaType);
    }


    public VideoPlayer(String videoUrl, Context context, boolean closeVolume, int mediaType) {
        super(videoUrl, context, closeVolume, mediaType);
    }

    /**
     * 设置播放的载体，记得在Surface可用的时候，才能够调动该方法，在
     * 一般{@link android.view.SurfaceHolder.Callback#surfaceCreated(SurfaceHolder)}
     * 方法中调用。
     *
     * @param holder surface
     */
    public void setVideoDisplaySurface(SurfaceHolder holder) {

        // Null after stopAndReleasePlayer, in which case the surface is not set.
        IMediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
    }

    @Override
    public int getCurrentPosition() {
        // Same rule as the parent: returns 0 until the player is prepared.
        return super.getCurrentPosition();
    }
}
