/*
 * Names the app's menu entries, each pairing a drawable resource id for its icon with a string
 * resource id for its title. values() yields them in the order declared here.
 */
package com.calrobex.freshnews.service.model;

import com.calrobex.freshnews.service.R;

public enum EMenu {
    FN_KH(R.drawable.fn_512,                    R.string.menu_fn_kh),
    FN_PLUS(R.drawable.menu_fn_plus,            R.string.menu_fn_plus),
    FN_EN(R.drawable.menu_fn_en,                R.string.menu_fn_en),

    FN_TELEGRAM(R.drawable.menu_telegram,       R.string.menu_telegram),
    FN_CAMBODIA_NEWS(R.drawable.menu_news,      R.string.menu_cambodia_news),
    FN_WORLD_NEWS(R.drawable.menu_world_news,   R.string.menu_world_news),
    FN_RADIO(R.drawable.menu_fn_radio,    R.string.menu_fn_radio),

    FN_LIVE_TV(R.drawable.menu_live_tv,         R.string.menu_live_tv),
    FN_FACEBOOK(R.drawable.menu_facebook,       R.string.menu_facebook),
    /**
     * Reuses the menu_facebook drawable, so FN_TV shows the same icon as FN_FACEBOOK and differs
     * only by its title string.
     */
    FN_TV(R.drawable.menu_facebook,             R.string.menu_fresh_news_tv),

    FN_KNOWLEDGE(R.drawable.menu_knowledge,     R.string.menu_knowledge),
    FN_YOUBUTE(R.drawable.menu_youtube,         R.string.menu_youtube),
    FN_SETTING_CONTACT(R.drawable.menu_settings,R.string.menu_setting_contact);

    /**
     * Both ids are set once by the constructor and never changed after that.
     */
    private int iconId,
                titleId;

    EMenu(int iconId, int titleId) {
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
