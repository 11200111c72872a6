/*
 * Stand-in for the Brightcove Player SDK (not served here): an activity hosting a video view. It
 * reports the activity's pause and resume to the view's event bus ("activityPaused",
 * "activityResumed") and stops playback when destroyed.
 */
package com.brightcove.player.appcompat;

import androidx.appcompat.app.AppCompatActivity;

import com.brightcove.player.view.BaseVideoView;

public class BrightcovePlayerActivity extends AppCompatActivity {
    protected BaseVideoView brightcoveVideoView;

    @Override
    protected void onPause() {
        if (brightcoveVideoView != null) {
            brightcoveVideoView.getEventEmitter().emit("activityPaused");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (brightcoveVideoView != null) {
            brightcoveVideoView.getEventEmitter().emit("activityResumed");
        }
    }

    @Override
    protected void onDestroy() {
        if (brightcoveVideoView != null) {
            brightcoveVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
