/*
 * Stores the chosen font size step as an int preference and maps it back to a text size.
 */
package com.calrobex.freshnews.service.util;

import com.lma.module.android.library.core.util.PreferencesUtils;

public class FontUtil {

    public static final String SETTINGS_FONT_SIZE = "font_size_value";

    /**
     * Steps 1 to 5 map to 10, 12, 16, 17 and 20; a missing value, a failed read or any other step
     * gives 15. For example a stored 3 returns 16.
     */
    public static float getFontSize() {
        int valuePos = 0;

        float value;
        try {
            valuePos = PreferencesUtils.getInstance().getInt(SETTINGS_FONT_SIZE);
        } catch (Exception e) {
            // falls back to the default size
        }
        if (valuePos == 1) {
            value = 10;
        } else if (valuePos == 2) {
            value = 12;
        } else if (valuePos == 3) {
            value = 16;
        } else if (valuePos == 4) {
            value = 17;
        } else if (valuePos == 5) {
            value = 20;
        } else {
            value = 15;
        }
        return value;
    }

    public static void saveFontSize(int intValue) {
        PreferencesUtils.getInstance().putInt(SETTINGS_FONT_SIZE, intValue);
    }
}
