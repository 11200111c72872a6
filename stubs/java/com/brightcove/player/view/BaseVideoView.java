/*
 * Stand-in for the Brightcove Player SDK (not served here): a video view with its event bus. It
 * plays nothing on screen; playback is simulated on the main thread: add(video) reports
 * "didSetVideo", start() reports "play" and then a "progress" event every second (properties
 * "duration" and "playheadPosition" in ms) until the video's "duration" property (default 30 s)
 * is reached, which reports "completed".
 */
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.Map;

public class BaseVideoView extends FrameLayout {
    public static final int DEFAULT_DURATION_MS = 30000;
    private static final int TICK_MS = 1000;

    private final EventEmitter eventEmitter = new EventEmitterImpl();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Video currentVideo;
    private int playheadPosition;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || currentVideo == null) {
                return;
            }
            int duration = getDuration();
            // The playhead moves a fixed 1000 ms per tick rather than following real playback, and
            // is capped at the duration: a 2500 ms video reports 1000, 2000 and 2500, then
            // completes.
            playheadPosition = Math.min(playheadPosition + TICK_MS, duration);
            Map<String, Object> properties = new HashMap<>();
            properties.put("duration", duration);
            properties.put("playheadPosition", playheadPosition);
            eventEmitter.emit("progress", properties);
            if (playheadPosition >= duration) {
                playing = false;
                Map<String, Object> done = new HashMap<>();
                done.put("video", currentVideo);
                eventEmitter.emit("completed", done);
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public BaseVideoView(Context context) {
        super(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        currentVideo = video;
        playheadPosition = 0;
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        eventEmitter.emit("didSetVideo", properties);
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public int getDuration() {
        if (currentVideo == null) {
            return 0;
        }
        Object duration = currentVideo.getProperties().get("duration");
        // A missing or non-numeric "duration" property gives 30000 ms, unlike the SDK view, which
        // reports the length of the media it loaded.
        return duration instanceof Number ? ((Number) duration).intValue() : DEFAULT_DURATION_MS;
    }

    public int getCurrentPosition() {
        return playheadPosition;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int position) {
        playheadPosition = Math.max(0, position);
        Map<String, Object> properties = new HashMap<>();
        properties.put("seekPosition", playheadPosition);
        eventEmitter.emit("seekTo", properties);
    }

    public void start() {
        if (currentVideo == null || playing) {
            return;
        }
        if (playheadPosition >= getDuration()) {
            playheadPosition = 0;
        }
        playing = true;
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", currentVideo);
        eventEmitter.emit("play", properties);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(tick);
        eventEmitter.emit("didPause");
    }

    public void stopPlayback() {
        playing = false;
        handler.removeCallbacks(tick);
        eventEmitter.emit("didStop");
    }
}
