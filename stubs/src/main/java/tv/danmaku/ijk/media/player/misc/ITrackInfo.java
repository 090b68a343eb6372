package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for ijkplayer's ITrackInfo: one track of the loaded media. The type values are those of
 * android.media.MediaPlayer.TrackInfo, which the players here read them from.
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    int MEDIA_TRACK_TYPE_SUBTITLE = 4;

    int getTrackType();

    String getLanguage();

    String getInfoInline();
}
