// Stand-in for the ShortcutBadger of the com.lma.module.android.library helper library, written
// from the app's callers.
package com.lma.module.android.library.core.feature.appicon.badge;

import android.content.Context;

public class ShortcutBadger {

    private ShortcutBadger() {
    }

    /**
     * Clears the launcher icon's badge. This stand-in knows no launcher that shows badges, so there
     * is nothing to clear and it returns false.
     */
    public static boolean clear(Context context) {
        return false;
    }
}
