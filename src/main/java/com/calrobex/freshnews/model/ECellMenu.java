/*
 * Lists the cell menu entries, each tied to one drawable icon resource read through getIconId.
 */
package com.calrobex.freshnews.model;

import com.calrobex.freshnews.R;

public enum ECellMenu {
	
	RADIO(R.drawable.ic_cell_radio_pause),
	FACEBOOK(R.drawable.ic_cell_facebook),
	TELEGRAM(R.drawable.ic_cell_telegram),
	WATCH_TV(R.drawable.ic_cell_watch_tv);

	private int iconId;

	private ECellMenu(int iconId) {
		this.iconId = iconId;
	}

	public int getIconId() {
		return iconId;
	}
	
}
