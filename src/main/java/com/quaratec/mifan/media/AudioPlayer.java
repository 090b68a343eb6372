/*
 * Subclass of MediaPlayerWrapper that forwards path, context and media type unchanged to its
 * constructor.
 */
package com.quaratec.mifan.media;

import android.content.Context;

public class AudioPlayer extends MediaPlayerWrapper {

    public AudioPlayer(String path, Context context, int mediaType) {
        super(path, context, mediaType);
    }
}
