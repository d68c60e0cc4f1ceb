/*
 * Groups preference-backed app settings with link routing: per-slot menu cells, the last
 * notification time, a mute check for ringer and night hours, and builders that turn Telegram,
 * Facebook and YouTube links into view intents. The intent builders check whether the native app
 * is installed through PackageManager and fall back to a web URL when that check throws. The URL
 * classifiers at the end decide which builder a link should go to.
 */
package com.calrobex.freshnews.service.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import com.calrobex.freshnews.service.Constants;
import com.calrobex.freshnews.service.model.ECellMenu;
import com.calrobex.freshnews.service.model.VideoVO;
import com.lma.module.android.library.core.logger.Logger;
import com.lma.module.android.library.core.util.PreferencesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * The key is the slot number plus ".cell.menu", so slot 2 is stored under "2.cell.menu";
     * getCellMenu reads the same key.
     */
    public static void setCellMenu(String name, int position) {
        String key = position + ".cell.menu";
        PreferencesUtils.getInstance().putString(key, name);
    }

    public static ECellMenu getCellMenu(int position) {

        String key = position + ".cell.menu";
        String name = PreferencesUtils.getInstance().getString(key, "");
        ECellMenu menu;
        // A stored name is upper-cased and converted with valueOf, which throws if it matches no
        // ECellMenu constant. With nothing stored, slot 1 defaults to TELEGRAM, slot 2 to RADIO
        // and every other slot to FACEBOOK.
        if (name != "") {
            menu = ECellMenu.valueOf(name.toUpperCase());
        } else {

            if (position == 1) {
                menu = ECellMenu.TELEGRAM;

            } else if (position == 2) {
                menu = ECellMenu.RADIO;

            } else {
                menu = ECellMenu.FACEBOOK;
            }
        }
        return menu;
    }

    public static void setLastNotificationDate() {

        // The pattern and locale must match getLastNotificationDate, which parses the stored
        // string with the same format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String date = dateFormat.format(Calendar.getInstance().getTime());
        PreferencesUtils.getInstance().putString("last.notification.date", date);
    }

    public static Date getLastNotificationDate() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String lastDateStr = PreferencesUtils.getInstance().getString("last.notification.date");
        Date lastDate = null;
        // Returns null when no date was stored or the stored text fails to parse.
        if (lastDateStr != null) {
            try {
                lastDate = dateFormat.parse(lastDateStr);
            } catch (ParseException e) {
                Logger.e("Utils", e.getMessage());
            }
        }
        return lastDate;
    }

    public static boolean isMute(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        boolean isMute = false;
        // A ring volume of 0 returns false; otherwise mute_all wins, and mute_night mutes from
        // 22:00 through 06:59, since hours 22, 23 and 0 to 6 match and hour 7 does not.
        if (volume == 0) {
            isMute = false;

        } else {

            if (PreferencesUtils.getInstance().getBoolean("mute_all")) {
                isMute = true;

            } else if (PreferencesUtils.getInstance().getBoolean("mute_night")) {

                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (hour >= 22) isMute = true;
                if (hour <= 6) isMute = true;
            }
        }

        return isMute;
    }

    public static List<VideoVO> videoVOList;

    public static Intent openTelegramIntent(Context context, String url) {

        String tmp = url.replace("http://t.me/", "");
        tmp = tmp.replace("https://t.me/", "");
        if (tmp.endsWith("/")) {
            tmp = tmp.substring(0, tmp.length()-1);
        }

        String domain;
        String post = null;

        String path;

        String pattern = "/";
        if (tmp.contains(pattern)) {
            String[] items = tmp.split(pattern);
            domain = items[0];
            post = items[1];
        } else {
            domain = tmp;
        }

        try {

            path = "tg://resolve?domain=" + domain;
            if (post != null) {
                path = path + "&post=" + post;
            }

            String package_name = "org.telegram.messenger";
            // getPackageInfo throws when the Telegram app is not installed, which routes to the
            // catch block and opens the original web URL instead.
            context.getPackageManager().getPackageInfo(package_name, 0);

            return new Intent(Intent.ACTION_VIEW, Uri.parse(path));

        } catch (Exception e) {
            Log.e("Utils", e.getMessage());

            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

    /**
     * Returns a view intent for a fixed YouTube channel videos page.
     */
    public static Intent openYoutubeIntent(Context context) {
        try {
            String url = "https://www.youtube.com/user/examplechannel/videos";

            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        } catch (Exception e) {
            Log.e("Utils", e.getMessage());

            return null;
        }
    }


    /**
     * Opens the page by id in the Facebook app when installed; otherwise opens the web page by
     * name, or the Facebook home page when the name is null or empty.
     */
    public static Intent openFacebookIntent(Context context, String pageId, String pageName) {

        Intent intent;
        try {
            String package_name = "com.facebook.katana";
            context.getPackageManager().getPackageInfo(package_name, 0);

            String path = String.format("fb://page/%s", pageId);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));

        } catch (Exception e) {
            String url = "https://www.facebook.com/";
            if (pageName != null && !pageName.isEmpty()) {
                url = "https://www.facebook.com/" + pageName;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        return intent;
    }

    public static Intent openFacebookIntent(Context context, String url) {

        Intent intent = null;

        // Only links accepted by isFNFacebookLive are handled; any other link returns null, as
        // does a web link whose id cannot be found.
        if (isFNFacebookLive(url)) {


            String path = null;
            String fbPath = "fb://";

            if (url.startsWith(fbPath)) {
                path = url.replace("fb://profile/", "fb://page/");

            } else {
                String tmp = url.replace("https://", "");
                tmp = tmp.replace("http://", "");

                // fix double /
                tmp = tmp.replace("//", "/");

                String fbId = null;

                String pattern = "/";
                String[] pathItem = tmp.split(pattern);
                fbId = pathItem[pathItem.length - 1];
                if (fbId == null || fbId.trim().isEmpty()) {
                    fbId = pathItem[pathItem.length - 2];
                }

                if (fbId != null && !fbId.trim().isEmpty()) {

                    if (pathItem[2].equals("videos")) {
                        path = String.format("fb://video/?id={%s}", fbId);

                    } else {
                        path = String.format("fb://post/%s", fbId);
                    }
                }
            }

            if (path != null) {
                try {
                    String package_name = "com.facebook.katana";
                    context.getPackageManager().getPackageInfo(package_name, 0);


                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));

                } catch (Exception e) {

                    if (url.startsWith(fbPath)) {
                        if (url.contains(Constants.FACEBOOK_FN_PAGE_ID)) {
                            url = "https://www.facebook.com/examplepage";

                        } else {
                            url = "https://www.facebook.com/examplepagetv";
                        }
                    }

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            }
        }

        return intent;
    }

    public static boolean isFNFacebookLive(String url) {

        boolean isLive = false;

        if (url.startsWith("fb://")) {
            isLive = true;

        } else if (url.contains("facebook.com/")) {
            if (url.contains("/videos/") || url.contains("/posts/")) {
                isLive = true;
            }
        }

        return isLive;
    }

    public static boolean isTelegramURL(String url) {
        return url.contains("http://t.me/")
                || url.contains("https://t.me/");
    }

    /**
     * True only when something follows the channel name, as in "t.me/chan/15"; a bare "t.me/chan/"
     * is false once its trailing slash is removed.
     */
    public static boolean isTelegramChannel(String url) {

        if (isTelegramURL(url)) {

            String tmp = url.replace("http://t.me/", "");
            tmp = tmp.replace("https://t.me/", "");
            if (tmp.endsWith("/")) {
                tmp = tmp.substring(0, tmp.length()-1);
            }

            return tmp.contains("/");
        }

        return false;
    }

    /**
     * Plain substring checks, so a match anywhere in the URL counts, including in its query.
     */
    public static boolean isFNLive(String url) {
        return url.contains("mediahub.example/livetv")
                || url.contains("mediahub-tv.example");
    }
}
