package com.calrobex.freshnews.service.ad;

import android.graphics.drawable.Drawable;

/**
 * One banner: its image and, when the banner file is cached, its click and impression URLs.
 */
public class AdsItem {

    private Drawable drawable;
    private String clickURL;
    private String impressionURL;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getClickURL() {
        return clickURL;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public String getImpressionURL() {
        return impressionURL;
    }

    public void setImpressionURL(String impressionURL) {
        this.impressionURL = impressionURL;
    }
}
