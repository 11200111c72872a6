/*
 * Stand-in for the Brightcove Player SDK (not served here): receives the video a catalog lookup
 * found, or the error.
 */
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {
    public abstract void onVideo(Video video);

    public void onError(String error) {
    }
}
