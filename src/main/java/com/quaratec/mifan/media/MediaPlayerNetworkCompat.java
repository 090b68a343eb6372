/*
 * Shares the current media player state and media type across the app through a local broadcast.
 * sendBroadcast packs both into an Intent, and the receiver set up by registerReceiver copies them
 * into static fields that any code reads through static getters. Playback identifiers and file
 * size are not broadcast; they are written directly through static setters. registerReceiver has
 * to run before broadcasts are sent, and each call should be paired with one unRegisterReceiver
 * call.
 */
package com.quaratec.mifan.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class MediaPlayerNetworkCompat {

    /**
     * Ties sendBroadcast to the filter built in registerReceiver; both must use this action for
     * state to arrive.
     */
    public static final String ACTION = "local_media_player_state";

    // Kept so that unRegisterReceiver can remove the same instance that was registered
    private static BroadcastReceiver registeredReceiver;

    /**
     * Each call creates a new receiver and overwrites the kept reference, so calls should
     * alternate with unRegisterReceiver for the earlier receiver to stay removable.
     */
    public static void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        BroadcastReceiver mediaPlayerStateReceiver = new MediaPlayerStateReceiver();
        registeredReceiver = mediaPlayerStateReceiver;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.registerReceiver(mediaPlayerStateReceiver, intentFilter);
    }

    /**
     * LocalBroadcastManager queues delivery to the main thread, so getState may still return the
     * old value right after this call. For example, sending state 3 with VIDEO makes getState
     * return 3 and getMediaType return 2 only once onReceive has run.
     */
    public static void sendBroadcast(Context context, int state, int mediaType) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(MediaPlayerStateReceiver.STATE, state);
        intent.putExtra(MediaPlayerStateReceiver.MEDIA_TYPE, mediaType);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }

    public static void unRegisterReceiver(Context context) {
        BroadcastReceiver mediaPlayerStateReceiver = registeredReceiver;
        if (mediaPlayerStateReceiver == null) {
            return;
        }
        // Clearing the reference first makes a second call return early instead of unregistering
        // twice.
        registeredReceiver = null;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.unregisterReceiver(mediaPlayerStateReceiver);
    }

    public static class MediaPlayerStateReceiver extends BroadcastReceiver {
        private static long albumId;
        private static String classifyId;

        public static long getFragmentId() {
            return fragmentId;
        }

        private static long fragmentId;
        private static String resourceId;

        public static String getResourceId() {
            return resourceId;
        }

        public static String getClassifyId() {
            return classifyId;
        }

        public static long getAlbumId() {
            return albumId;
        }

        /**
         * Stores the four identifiers together in one call; nothing in this class resets them, so
         * they keep their last values until set again.
         */
        public static void setFragmentId(String classifyId, String resourceId, long fragmentId, long albumId) {
            MediaPlayerStateReceiver.fragmentId = fragmentId;
            MediaPlayerStateReceiver.albumId = albumId;
            MediaPlayerStateReceiver.resourceId = resourceId;
            MediaPlayerStateReceiver.classifyId = classifyId;
        }

        private static long mediaFilesize = 0L;

        public static long getMediaFilesize() {
            return mediaFilesize;
        }

        public static void setMediaFilesize(long mediaFilesize) {
            MediaPlayerStateReceiver.mediaFilesize = mediaFilesize;
        }

        public static final String STATE = "state";
        public static final String MEDIA_TYPE = "media_type";
        public static final int AUDIO = 1;
        public static final int VIDEO = 2;
        private static int state = 0;
        private static int mediaType = AUDIO;

        public static int getState() {
            return state;
        }

        public static int getMediaType() {
            return mediaType;
        }

        public static void setState(int state) {
            MediaPlayerStateReceiver.state = state;
        }

        public static void setMediaType(int mediaType) {
            MediaPlayerStateReceiver.mediaType = mediaType;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to state 0 and AUDIO, the same values the fields start
            // with.
            state = intent.getIntExtra(STATE, 0);
            mediaType = intent.getIntExtra(MEDIA_TYPE, AUDIO);
        }
    }
}
