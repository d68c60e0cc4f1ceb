/*
 * Names four cell menu entries, each bound to the drawable resource id that getIconId returns.
 */
package com.calrobex.freshnews.service.model;

import com.calrobex.freshnews.service.R;

public enum ECellMenu {
    RADIO(R.drawable.ic_cell_radio_pause),
    FACEBOOK(R.drawable.ic_cell_facebook),
    TELEGRAM(R.drawable.ic_cell_telegram),
    WATCH_TV(R.drawable.ic_cell_watch_tv);

    private int iconId;

    ECellMenu(int iconId) {
        this.iconId = iconId;
    }

    public int getIconId() {
        return iconId;
    }
}
