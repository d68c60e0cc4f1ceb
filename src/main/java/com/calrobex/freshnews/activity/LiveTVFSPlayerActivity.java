/*
 * Full-screen host for the live TV player view. The view is found during init, switched to
 * full-screen mode and given the live stream when values are assigned, then played on resume,
 * paused on pause and stopped on destroy, so playback follows whether the activity is in the
 * foreground.
 */
package com.calrobex.freshnews.activity;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.widget.LiveTVPlayerView;
import com.lma.module.android.library.ui.activity.BaseActivity;

public class LiveTVFSPlayerActivity extends BaseActivity {
    private LiveTVPlayerView livePlayerView;

    public LiveTVFSPlayerActivity() {
        super(R.layout.activity_live_tv_fs_player);
    }

    @Override
    protected void onInit() {
        livePlayerView = findViewById(R.id.livePlayerView);
    }

    @Override
    protected void onAssignValues() {
        livePlayerView.setFullScreenMode();
        livePlayerView.loadLiveStream();
    }

    @Override
    protected void onResume() {
        super.onResume();
        livePlayerView.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        livePlayerView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        livePlayerView.stop();
    }
}
