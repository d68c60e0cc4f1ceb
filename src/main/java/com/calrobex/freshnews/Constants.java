/*
 * Holds app-wide constants shared by other classes: preference file and key names, content, stream
 * and service URLs, social page names, the side-menu order and request codes. As interface fields
 * they are implicitly public, static and final, and the String and int ones are compile-time
 * constants. FN_PUSH_CHECK_URL is built from FN_PUSH_URL, so changing the base changes both.
 */
package com.calrobex.freshnews;

import com.calrobex.freshnews.model.EMenu;

public interface Constants {
    int APPLICATION_ID = 1;

    String SHARE_PREFERENCE = "fn-kh_v4";

    String PKG_FN_EN_VERSION = "com.calrobex.freshnewsen";

    String URL_FN_EN = "http://m.en.daily-portal.example/";

    String URL_CAMBODIA_NEWS = "http://m.daily-portal.example/index.php/en/localnews.html";
    String URL_WORLD_NEWS = "http://m.daily-portal.example/index.php/en/internationalnews.html";

    String URL_ENTERTAINMENT = "http://m.daily-portal.example/index.php/en/komsan.html";
    String URL_PLUS_NEWS = "http://m.daily-portal.example/index.php/en/dailyplus.html";
    String URL_TRAFFIC = "http://m.daily-portal.example/index.php/en/103-mobile-camera/145097-camera-android.html";
    String URL_MORE = "http://www.daily-portal.example/index.php/en/93-link-app/19148-2016-03-19-05-26-31.html";
    String URL_ABOUT_US = "http://www.daily-portal.example/index.php/en/93-link-app/10671-2015-09-29-18-32-34.html";

    String URL_KHMER_TALKING = "http://www.khmertalking.com";
    String URL_MAP_COVID = "https://www.google.com/maps/d/viewer?mid=1ttnD-wvvHRqPvjGna7oteh2hxprdJEUo&ll=11.518483411093081%2C104.90255243742534&z=24";
    String URL_EDC = "https://billinfo.edc.com.kh";
    String URL_TV_LIVE = "http://daily-tv.example";
    String URL_FLIGHT = "http://apps.daily-media.example/flight";

    String URL_SHARE_PLUS_NEWS = "http://plus.daily-portal.example";
    String FACEBOOK_FN_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    String FACEBOOK_FN_TV_PAGE_ID = "YOUR_FACEBOOK_TV_PAGE_ID";

    String FACEBOOK_FN_PAGE_NAME = "dailyportal";
    String FACEBOOK_FN_TV_PAGE_NAME = "dailytvonline";

    /**
     * Menu entries in a fixed order; only the array reference is final, so its elements can still
     * be reassigned at runtime.
     */
    EMenu[] MENUS = {EMenu.FN_KH, EMenu.FN_PLUS, EMenu.FN_EN, EMenu.FN_CAMBODIA_NEWS, EMenu.FN_WORLD_NEWS, EMenu.FN_FACEBOOK, EMenu.FN_YOUBUTE, EMenu.FN_TELEGRAM, EMenu.FN_LIVE_TV, EMenu.FN_RADIO, EMenu.FN_TV, EMenu.FN_LIVE_TRAFFIC, EMenu.FN_MORE, EMenu.FN_SETTING_CONTACT};

    String FN_MENU_URL = "https://tools.daily-media.example/mobileappmenus/api/sync";
    /**
     * Used with String.format: %s takes a package id, e.g. PKG_FN_EN_VERSION gives
     * "...details?id=com.calrobex.freshnewsen".
     */
    String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=%s";

    int REQUEST_FN_PLAY_STORE = 10000;

    String PUSH_NOTIFICATION_PREVIOUS = "previous-push";

    String FN_CACHE_URL = "http://cache.daily-portal.example";
    String FN_PUSH_URL = "http://aws-sns-v1.daily-media.example/";
    /**
     * Resolves to FN_PUSH_URL followed by awsSns/refresh; the base already ends in a slash, so no
     * separator is added here.
     */
    String FN_PUSH_CHECK_URL = FN_PUSH_URL + "awsSns/refresh";

    String FN_FEED_URL = "http://www.daily-media.example/index.php?option=com_obrss&task=feed&id=2";

    String LIVE_STREAM_URL = "http://streaming.daily-tv.example:1935/live/ngrp:myStream_all/playlist.m3u8";
    String RADIO_STREAM_URL = "http://daily-radio.example:8000/stream";
    String URL_TOP_NEWS = "http://top.daily-portal.example";

    /**
     * Preference keys for the stored token values and the device id.
     */
    String SHARE_PREFERENCE_GCM_TOKEN = "gcm-token";
    String SHARE_PREFERENCE_GCM_TOKEN_TMP = "gcm-token-tmp";
    String SHARE_PREFERENCE_DEVICE_ID = "device-id";

    String ACTION_SYNC_TOKEN = "fnpush.api.php";
    String SERVICE_KEY = "";

    /**
     * AdsManager.getImagePath appends this folder to the app's files directory; its leading and
     * trailing slashes let the directory and a file name be joined with no extra separator.
     */
    String ADS_IMAGE_FOLDER = "/fn-0ab10067bc12/";
}
