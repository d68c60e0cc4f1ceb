/*
 * Lists the app's menu entries, each pairing a drawable icon id with a string title id.
 */
package com.calrobex.freshnews.model;

import com.calrobex.freshnews.R;

public enum EMenu {
	
	/**
	 * FN_KH and FN_TOP_NEWS share the fn_512 icon, so the icon id alone does not identify an
	 * entry; compare the constants instead.
	 */
	FN_KH(R.drawable.fn_512, R.string.menu_fn_kh),
	FN_PLUS(R.drawable.menu_fn_plus, R.string.menu_fn_plus),
	FN_EN(R.drawable.menu_fn_en, R.string.menu_fn_en),
	FN_TELEGRAM(R.drawable.menu_telegram, R.string.menu_telegram),
	FN_TOP_NEWS(R.drawable.fn_512, R.string.menu_top_news),
	FN_CAMBODIA_NEWS(R.drawable.menu_news, R.string.menu_cambodia_news),
	FN_WORLD_NEWS(R.drawable.menu_world_news, R.string.menu_world_news),
	FN_ENTERTAINMENT(R.drawable.menu_entertainment, R.string.menu_entertainment),
	FN_TV(R.drawable.menu_fresh_news_tv, R.string.menu_fresh_news_tv),
	FN_RADIO(R.drawable.menu_fn_radio, R.string.menu_fn_radio),
	
	FN_LIVE_TV(R.drawable.menu_live_tv, R.string.menu_live_tv),
	FN_LIVE_TRAFFIC(R.drawable.menu_traffic_logo, R.string.menu_live_traffic),
	FN_FACEBOOK(R.drawable.menu_facebook, R.string.menu_facebook),
	FN_MAP_COVID(R.drawable.menu_covid_19, R.string.menu_map_covid),
	FN_YOUBUTE(R.drawable.menu_youtube, R.string.menu_youtube),
	FN_EDC(R.drawable.menu_edc, R.string.menu_edc),
	
	FN_MORE(R.drawable.menu_more, R.string.menu_more),
	FN_SETTING_CONTACT(R.drawable.menu_settings, R.string.menu_setting_contact);

	private int iconId;
	private int titleId;

	/**
	 * Both ids are resource ids from R, fixed per constant.
	 */
	private EMenu(int iconId, int titleId) {
		this.iconId = iconId;
		this.titleId = titleId;
	}

	public int getIconId() {
		return iconId;
	}

	public int getTitleId() {
		return titleId;
	}

}
