/*
 * Sets up the process-wide application object. onCreate stores the first instance as a static
 * singleton, then sets up the ad manager, the preference store, error-level logging and the mobile
 * ads SDK, and registers a process lifecycle observer. The object also owns two MediaPlayers that
 * are created on first use and shared through getInstance: one plays a bundled update sound, the
 * other streams radio. The radio player goes through a preparing phase tracked by radioPreparing.
 * On low memory both players are released and set to null, so the next play call builds them
 * again.
 */
package com.calrobex.freshnews;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.calrobex.freshnews.service.AppStaticClass;
import com.calrobex.freshnews.service.ad.AdsManager;
import com.calrobex.freshnews.service.common.WebService;
import com.lma.module.android.library.core.logger.LogLevel;
import com.lma.module.android.library.core.logger.Logger;
import com.lma.module.android.library.core.util.PreferencesUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class FNApplication extends MultiDexApplication {

    private static final String TAG = "FNApplication";

    /**
     * Set once in onCreate and never cleared, so getInstance returns null only before the
     * application has been created.
     */
    private static FNApplication instance;
    private MediaPlayer mediaPlayer = null;
    /**
     * Null means no stream exists; radioPlay creates one and prepares it asynchronously. The error
     * listener and onLowMemory set it back to null.
     */
    private MediaPlayer radioPlayer = null;
    /** True from prepareAsync until the radio player is prepared or has failed. */
    private boolean radioPreparing = false;

    public static FNApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The guard keeps the first instance, so a second onCreate on another instance cannot
        // replace it.
        if (instance == null) {
            instance = this;
        }

        AdsManager.getInstance().init(this.getBaseContext());
        PreferencesUtils.getInstance().init("fn-kh_v4", this.getBaseContext());
        Logger.setLevel(LogLevel.ERROR);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        String flavor = "Google";
        if (flavor.toLowerCase().contains("aws")) {
            checkAmazonSNSToken();
        }

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }

    /**
     * Asks the web service to check the stored push token only if a token exists and either no
     * notification date is stored or at least 8 hours have passed since it. Example: a last
     * notification at 10:00 gives a limit of 18:00, so a call at 17:59 skips the check and a call
     * at 18:00 makes it, because the comparison is >=.
     */
    private void checkAmazonSNSToken() {
        String token = PreferencesUtils.getInstance().getString("gcm-token", null);

        if (token != null) {
            Logger.d("Token", token);

            String deviceId = AppStaticClass.getInstance().getDeviceUniqueId(getBaseContext());
            Date lastNoti =  com.calrobex.freshnews.service.util.Utils.getLastNotificationDate();

            if (lastNoti != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(lastNoti);
                cal.add(Calendar.HOUR, 8);

                Date validDateOfNoti = cal.getTime();
                Date now = Calendar.getInstance().getTime();

                if (now.compareTo(validDateOfNoti) >= 0) {
                    WebService.getInstance().checkPushToken(this,token, deviceId, "Google", null);
                }
            } else {
                WebService.getInstance().checkPushToken(this,token, deviceId, "Google", null);
            }
        }
    }

    /**
     * Stops a playing stream before releasing it. Setting each field to null makes
     * playListUpdatedSound and radioPlay create fresh players later instead of using released
     * ones.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (radioPlayer != null) {
            if (radioPlayer.isPlaying()) {
                radioPlayer.stop();
            }

           radioPlayer.release();
           radioPlayer = null;
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // MultiDex must be installed on the incoming context before the base context is attached,
        // so that classes in secondary dex files can be loaded from then on.
        MultiDex.install(context);
        super.attachBaseContext(context);
    }

    // Launches another installed app by its package name
    public static boolean openApp(final Context context, String appPackageName) {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
        boolean ret = false;
        if (intent != null) {
            // The launch is posted 150 ms later on the main looper. The method returns true as
            // soon as a launch intent exists and is scheduled, not when the other app has actually
            // started.
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(intent);
                }
            }, 150);
            ret = true;
        }
        return ret;
    }

    /**
     * Does nothing when muted. Otherwise it creates the player once at full volume and restarts
     * the same instance on each later call.
     */
    public void playListUpdatedSound() {
        if(!com.calrobex.freshnews.service.util.Utils.isMute(getBaseContext())) {
            try {
                if (mediaPlayer == null) {
                    // MediaPlayer.create returns null when creation fails, so the setVolume call
                    // would then throw a NullPointerException, which the catch below logs.
                    mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.update);
                    mediaPlayer.setVolume(1f, 1f);
                }

                mediaPlayer.start();
            } catch (NullPointerException ex) {
                if (ex.getMessage() != null) {
                    Logger.e(TAG, ex.getMessage());
                }
            }
        }
    }

    public boolean isRadioPlay() {
        return (radioPlayer != null && radioPlayer.isPlaying());
    }

    /**
     * Handles three cases. With no player, it builds one, sets the stream source and prepares it
     * asynchronously; playback starts in the prepared callback. With a paused, already prepared
     * player, it resumes and calls the listener at once. While preparing or already playing, it
     * does nothing and the listener is not called.
     */
    public void radioPlay(MediaPlayer.OnPreparedListener listener) {
        try {
            if (radioPlayer == null) {
                radioPlayer = new MediaPlayer();
                radioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                radioPlayer.setDataSource(this, Uri.parse("http://audio.example:8000/stream"));
                // Clears the preparing flag before starting, so a later call that finds the player
                // paused can resume it.
                radioPlayer.setOnPreparedListener(mp -> {
                    radioPreparing = false;
                    radioPlayer.start();

                    if(listener != null) {
                        listener.onPrepared(mp);
                    }
                });

                // A stream that fails is let go, so the next play starts a new player.
                radioPlayer.setOnErrorListener((mp, what, extra) -> {
                    mp.release();
                    radioPlayer = null;
                    radioPreparing = false;
                    return true;
                });

                // The flag is raised before prepareAsync so that a second call arriving before
                // preparation finishes does not call start on an unprepared player.
                radioPreparing = true;
                radioPlayer.prepareAsync();
            } else if (!radioPreparing && !radioPlayer.isPlaying()) {
                radioPlayer.start();

                if(listener != null) {
                    listener.onPrepared(radioPlayer);
                }
            }

        } catch (NullPointerException | IOException ex) {
            if (ex.getMessage() != null) {
                Logger.e(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Pauses rather than releases, so the prepared player stays in place and the next radioPlay
     * resumes it without preparing again.
     */
    public void radioStop() {
        if (radioPlayer != null) {
            radioPlayer.pause();
        }
    }
}
