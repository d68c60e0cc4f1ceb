// Stand-in for the DisplayUtils of the com.lma.module.android.library helper library, written
// from the app's callers.
package com.lma.module.android.library.core.util;

import android.content.Context;

public class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Width of the display in pixels.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
