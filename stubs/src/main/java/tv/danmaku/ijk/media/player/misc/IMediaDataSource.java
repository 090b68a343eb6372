package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

/**
 * Stand-in for ijkplayer's IMediaDataSource: a random-access source of media bytes.
 */
public interface IMediaDataSource {

    /** Reads up to size bytes at position into buffer at offset; returns the count, or -1 at the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
