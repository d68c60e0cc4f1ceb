package com.calrobex.freshnews.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.calrobex.freshnews.service.AppStaticClass;
import com.lma.module.android.library.core.logger.Logger;

/**
 * Plays the live stream (AppStaticClass.liveStreamUrl) in a VideoView, with a sound button that
 * toggles mute and then calls the sound click listener.
 */
public class LiveTVPlayerView extends FrameLayout {
    private static final String TAG = "LiveTVPlayerView";

    private final VideoView videoView;
    private final ImageButton soundButton;
    /**
     * The player of the current stream, set when it is prepared; the VideoView makes a new one on
     * each load and each time its surface comes back.
     */
    private MediaPlayer mediaPlayer;
    private boolean mute;
    private OnClickListener soundClickListener;

    public LiveTVPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            applyVolume();
        });
        // Handled here so a stream that fails does not open the VideoView's error dialog.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Logger.e(TAG, "Live stream error " + what + "/" + extra);
            return true;
        });

        soundButton = new ImageButton(context);
        soundButton.setBackgroundColor(Color.TRANSPARENT);
        addView(soundButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        soundButton.setOnClickListener(v -> {
            setMute(!mute);
            if (soundClickListener != null) {
                soundClickListener.onClick(v);
            }
        });
        updateSoundButton();
    }

    public void loadLiveStream() {
        loadLiveStream(false);
    }

    public void loadLiveStream(boolean mute) {
        this.mute = mute;
        updateSoundButton();
        mediaPlayer = null;
        videoView.setVideoURI(Uri.parse(AppStaticClass.getInstance().liveStreamUrl));
        videoView.start();
    }

    public void play() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.stopPlayback();
        mediaPlayer = null;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        updateSoundButton();
        applyVolume();
    }

    public void setSoundClickListener(OnClickListener listener) {
        this.soundClickListener = listener;
    }

    /**
     * Makes the player fill its parent on a black background.
     */
    public void setFullScreenMode() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        setBackgroundColor(Color.BLACK);
    }

    private void applyVolume() {
        if (mediaPlayer == null) {
            return;
        }
        float volume = mute ? 0f : 1f;
        try {
            mediaPlayer.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            // Released with the surface; the next prepare applies the volume.
            mediaPlayer = null;
        }
    }

    private void updateSoundButton() {
        soundButton.setImageResource(mute ? android.R.drawable.ic_lock_silent_mode
                : android.R.drawable.ic_lock_silent_mode_off);
    }
}
