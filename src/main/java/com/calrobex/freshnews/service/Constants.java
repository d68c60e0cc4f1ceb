/*
 * Shared configuration: endpoint URLs, Facebook page ids and names, preference and settings keys,
 * the menu sync application id and the ordered list of menu entries. Fields of an interface are
 * implicitly public, static and final, so classes refer to them as Constants.NAME. The service
 * classes read several of them, such as the device id key, the menu sync URL and the TV page id.
 */
package com.calrobex.freshnews.service;

import com.calrobex.freshnews.service.model.EMenu;

public interface Constants {

    // Live stream url.
    String LIVE_STREAM_URL = "http://streaming-android.newsvideo.example:1935/live/ngrp:myStream_all/playlist.m3u8";
    String RADIO_STREAM_URL = "http://newsradio.example:8000/stream";
    /**
     * Sent as mPageId when listing videos from the live TV API, so changing it changes which
     * page's videos are returned.
     */
    String FACEBOOK_FN_TV_PAGE_ID = "1539702546325455";
    String FACEBOOK_FN_TV_PAGE_NAME = "newsvideopage";

    String FACEBOOK_FN_PAGE_ID = "199402103564922";
    String FACEBOOK_FN_PAGE_NAME = "newsportalpage";
    String FN_FEED_URL = "https://feeds.newstools.example/index.php?option=com_obrss&task=feed&id=2";
    String FN_PUSH_URL = "http://aws-sns-v1.newstools.example/";
    String FN_PUSH_CHECK_URL = "http://aws-sns-v1.newstools.example/awsSns/refresh";

    String TOPIC_DAILY_NEWS = "DailyNews";
    String ACTION_SYNC_TOKEN = "fnpush.api.php";

    // Setting value
    String SETTINGS_MUTE_ALL = "mute_all";
    String SETTINGS_MUTE_NIGHT = "mute_night";
    String PUSH_NOTIFICATION_PREVIOUS = "previous-push";
    String ADS_IMAGE_FOLDER = "/fn-0ab10067bc12/";

    String SHARE_PREFERENCE_GCM_TOKEN = "gcm-token";
    String SHARE_PREFERENCE_GCM_TOKEN_TMP = "gcm-token-tmp";

    String SHARE_PREFERENCE_HMS_TOKEN = "hms-token";
    String SHARE_PREFERENCE_HMS_TOKEN_TMP = "hms-token-tmp";

    String SHARE_PREFERENCE = "fn-kh_v4";

    /**
     * Key under which AppStaticClass caches the derived device id; renaming it makes existing
     * installs derive and store a new id.
     */
    String SHARE_PREFERENCE_DEVICE_ID = "device-id";

    String SERVICE_KEY = "";

    /**
     * Format pattern whose %s is meant to be filled with a package name, for example through
     * String.format.
     */
    String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=%s";
    String PKG_FN_EN_VERSION = "com.calrobex.freshnewsen";
    String URL_ABOUT_US = "https://newsportal.example/93-link-app/10671-2015-09-29-18-32-34";
    String URL_PLUS_NEWS = "https://m.newsportal.example/newsplus";
    String URL_WORLD_NEWS = "https://m.newsportal.example/internationalnews";
    String URL_CAMBODIA_NEWS = "https://m.newsportal.example/localnews";

    String URL_FN_EN = "https://m.en.newsportal.example/";
    String URL_TV_LIVE = "http://newsvideo.example";

    String URL_TOP_NEWS = "https://topnews.newsportal.example";
    String URL_SEARCH = "https://search.newsportal.example/mobile";
    String URL_SHARE_PLUS_NEWS = "https://plus.newsportal.example";
    String URL_SHARE_PLUS_KNOWLEDGE = "https://plus.newsportal.example/knowledge";
    String FN_CACHE_URL = "http://cache.newsportal.example";
    /**
     * Menu sync endpoint; MenuService sends app_id and, once menus are stored, last_modified to it
     * in a GET request.
     */
    String FN_MENU_URL = "https://tools.newstools.example/mobileappmenus/api/sync";
    // Application id sent to the menu sync api.
    int APPLICATION_ID = 1;

    EMenu[] MENUS = {
            EMenu.FN_KH,
            EMenu.FN_PLUS,
            EMenu.FN_EN,
            EMenu.FN_CAMBODIA_NEWS,
            EMenu.FN_WORLD_NEWS,
            EMenu.FN_KNOWLEDGE,
            EMenu.FN_FACEBOOK,
            EMenu.FN_TV,
            EMenu.FN_YOUBUTE,
            EMenu.FN_TELEGRAM,
            EMenu.FN_LIVE_TV,
            EMenu.FN_RADIO,
            EMenu.FN_SETTING_CONTACT,
    };

    int REQUEST_FN_PLAY_STORE = 10000;
}
