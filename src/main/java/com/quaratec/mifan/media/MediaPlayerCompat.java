/*
 * Queries and selects player tracks through IMediaPlayer. Real selection only happens when the
 * player is an IjkMediaPlayer; other players get -1 or a no-op. getResolution returns the track
 * indices of one type as Resolution objects. These indices are positions in getTrackInfo(), the
 * same numbers selectTrack and getSelectedTrack take.
 */
package com.quaratec.mifan.media;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * 播放器轨道相关的操作。选择轨道只有 IjkMediaPlayer 支持，其他播放器上查询返回 -1，选择不做任何事。
 */
public class MediaPlayerCompat {

    /**
     * 某类轨道（ITrackInfo.MEDIA_TRACK_TYPE_*）当前选中的轨道在 getTrackInfo() 中的下标，没有时返回 -1。
     */
    public static int getSelectedTrack(IMediaPlayer mp, int trackType) {
        // instanceof is false for null, so a null player also yields -1.
        if (mp instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mp).getSelectedTrack(trackType);
        }
        return -1;
    }

    /** 选中 getTrackInfo() 中下标为 index 的轨道 */
    public static void selectTrack(IMediaPlayer mp, int index) {
        // A null or non-Ijk player is silently ignored.
        if (mp instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mp).selectTrack(index);
        }
    }

    /**
     * 列出某类轨道，按在 getTrackInfo() 中的顺序；播放器还没有轨道信息时返回空列表。
     */
    public static List<Resolution> getResolution(IMediaPlayer mp, int trackType) {
        List<Resolution> list = new ArrayList<>();
        if (mp == null) {
            return list;
        }
        ITrackInfo[] trackInfos = mp.getTrackInfo();
        if (trackInfos == null) {
            return list;
        }
        // i counts every track, not just the matching type: with tracks video, audio, video, the
        // video list holds indices 0 and 2.
        for (int i = 0; i < trackInfos.length; i++) {
            ITrackInfo trackInfo = trackInfos[i];
            // Null entries in the array are skipped.
            if (trackInfo != null && trackInfo.getTrackType() == trackType) {
                list.add(new Resolution(i));
            }
        }
        return list;
    }

    /** 一条轨道 */
    public static class Resolution {
        /** 在 getTrackInfo() 中的下标 */
        public int index;

        public Resolution(int index) {
            this.index = index;
        }
    }
}
