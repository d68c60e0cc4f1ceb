// Stand-in for the DeviceUtils of the com.lma.module.android.library helper library, written from
// the app's callers.
package com.lma.module.android.library.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Apps cannot read the IMEI, so this gives ANDROID_ID. When the device has none, it gives an id
     * derived from the build fingerprint and the package name, which stays the same across calls.
     */
    public static String getIMEI(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        String seed = Build.FINGERPRINT + "/" + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
