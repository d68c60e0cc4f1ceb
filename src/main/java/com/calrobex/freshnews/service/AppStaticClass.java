/*
 * Holds app-wide mutable state in one lazily created instance: the live stream URL, an impressions
 * array, a Facebook-app flag and a device id. The device id is read from preferences when the
 * instance is built. If none is stored, it is derived from the IMEI with "FN" appended and written
 * back, so later runs reuse the same value.
 */
package com.calrobex.freshnews.service;

import android.content.Context;

import com.lma.module.android.library.core.util.DeviceUtils;
import com.lma.module.android.library.core.util.PreferencesUtils;

import org.json.JSONArray;

public class AppStaticClass {
    private static AppStaticClass instance;
    public String liveStreamUrl = Constants.LIVE_STREAM_URL;
    public JSONArray impressions;
    public int canOpenFBApp;

    private AppStaticClass() {
    }

    public static AppStaticClass getInstance() {
        if (instance == null) {
            instance = new AppStaticClass();
        }
        return instance;
    }

    private String deviceUniqueId = PreferencesUtils.getInstance().getString(Constants.SHARE_PREFERENCE_DEVICE_ID, null);

    public String getDeviceUniqueId(Context context) {
        if (deviceUniqueId == null) {
            deviceUniqueId = DeviceUtils.getIMEI(context) + "FN";
            PreferencesUtils.getInstance().putString(Constants.SHARE_PREFERENCE_DEVICE_ID, deviceUniqueId);
        }
        return deviceUniqueId;
    }

    public void setLiveStreamUrl(String url) {
        // A null or empty URL falls back to the default stream constant, so liveStreamUrl is never
        // set to null or empty here.
        if (url == null || url.isEmpty()) {
            this.liveStreamUrl = Constants.LIVE_STREAM_URL;
        } else {
            this.liveStreamUrl = url;
        }
    }
}
