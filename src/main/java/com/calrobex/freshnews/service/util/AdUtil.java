/*
 * Wraps the app's ad layer: getters return banner slots held by AdsManager, impression records are
 * queued in the shared AppStaticClass list, clicks are sent to the tracking server off the main
 * thread, and cached banner images replace remote image URLs. A click goes through adsClick, which
 * rewrites and tags the URL, then through AdLinkClickTask, which reads the redirect target and
 * opens it as a view intent. Two preference keys drive the behaviour: whether impressions are
 * recorded, and the action URL that the fixed banner host is rewritten to. Banner image caching
 * relies on AdsManager's getImageFile and downloadItem, both keyed by the file name taken from the
 * URL path.
 */
package com.calrobex.freshnews.service.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.calrobex.freshnews.service.AppStaticClass;
import com.calrobex.freshnews.service.ad.AdsItem;
import com.calrobex.freshnews.service.ad.AdsManager;
import com.lma.module.android.library.core.util.DateUtils;
import com.lma.module.android.library.core.util.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {

    public static AdsItem getHomeScreenAdTop() {
        return AdsManager.getInstance().getAdsTopRight();
    }

    public static AdsItem getPlusAdTop() {
        return AdsManager.getInstance().getAdsTopPlus();
    }

    public static AdsItem getHomeScreenAdBottom() {
        return AdsManager.getInstance().getAdsBottomHome();
    }

    public static AdsItem getDetailScreenAdTop() {

        return AdsManager.getInstance().getAdsTopDetail();
    }

    /**
     * Does nothing unless the impression preference is on, and it is off by default, or when the
     * banner has no impression URL. Each record holds the ad code and the current date-time.
     */
    public static void adsImpression(String url) {

        if (!isImpressionEnabled() || url == null) {
            return;
        }

        // The list lives on the AppStaticClass singleton so records pile up across calls; it is
        // created lazily here and stored back so later calls append to the same array.
        JSONArray impressions = AppStaticClass.getInstance().impressions;
        try {
            if (impressions == null) {
                impressions = new JSONArray();
                AppStaticClass.getInstance().impressions = impressions;
            }

            // The ad code is the last path segment, or the one before it when the URL ends in
            // "/impression"; for example ".../banner/42/impression" yields code "42".
            String[] segments = url.split("/");
            String code = segments[segments.length - 1];
            if (code.equals("impression")) {
                code = segments[segments.length - 2];
            }
            JSONObject impression = new JSONObject();
            impression.put("code", code);
            impression.put("date", DateUtils.getDateTime(Calendar.getInstance().getTime()));
            impressions.put(impression);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void adsClick(Context context, String url) {

        if (url == null || url == "") {
            return;
        }
        // The fixed banner host is swapped for the configured action URL, so tracking goes
        // wherever setBannerActionURL last pointed; isBannerActionURL applies the same rewrite.
        String actionURL = getBannerActionURL();
        String host = "http://image.mediahub.example:81/banner";
        if (url.startsWith(host)) {
            url = url.replace(host, actionURL);
        }

        Uri uri = Uri.parse(url);
        String query = uri.getQuery();
        // The flag is appended with "&" when the URL already has a query and "?" otherwise, so
        // ".../42/click" becomes ".../42/click?canOpenFBApp=1" when the flag is 1.
        if (query != null) {
            url = url + "&";
        } else {
            url = url + "?";
        }
        url = url + "canOpenFBApp=" + AppStaticClass.getInstance().canOpenFBApp;

        // The network request runs in an AsyncTask because it cannot run on the main thread; the
        // opened link arrives later in onPostExecute.
        AdLinkClickTask task = new AdLinkClickTask(context);
        task.execute(url);
    }

    /**
     * Starts a background download for a banner image that is not cached yet; URLs outside the
     * banner prefix are ignored. The file name is the path after the prefix without its query, so
     * ".../banner/a.gif?v=2" gives "a.gif".
     */
    public static void processCacheImageURL(Context context, String url) {

        String group = "https://image.mediahub.example/advertise/banner";
        if (url.startsWith(group)) {
            String fileName = url.replace("https://image.mediahub.example/advertise/banner/", "");
            fileName = fileName.split("\\?")[0];

            File file = AdsManager.getInstance().getImageFile(context, fileName);
            if (file == null) {
                AdsManager.DownloadItem item = new AdsManager.DownloadItem(fileName);
                AdsManager.getInstance().downloadItem(context, true, item);
            }
        }
    }

    public static String exchangeImageURL(Context context, String html) {

        Pattern p = Pattern.compile("<img(.+?)src=\"(.+?)\"(.+?)/>");
        Matcher m = p.matcher(html);
        while (m.find()) {
            String url = m.group(2);
            String group = "https://image.mediahub.example/advertise/banner";

            if (url.startsWith(group)) {
                String fileName = url.replace("https://image.mediahub.example/advertise/banner/", "");
                fileName = fileName.split("\\?")[0];

                File file = AdsManager.getInstance().getImageFile(context, fileName);
                if (file != null) {
                    html = html.replace(url, "file://" + file.getAbsolutePath());
                }
            }
        }

        return html;
    }

    /**
     * Performs the click request and opens the resulting link; the Context is held only to start
     * the activity in onPostExecute.
     */
    private static class AdLinkClickTask extends AsyncTask<String, Void, String> {
        Context context;

        AdLinkClickTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                String url = strings[0];
                // Click URLs answer with a redirect; redirects are turned off so the Location
                // header can be read instead of followed, and this must be set before
                // getHeaderField connects.
                boolean redirect = url.contains("/click");

                URL urlObj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
                con.setRequestMethod("GET");
                if (redirect) {
                    con.setInstanceFollowRedirects(false);
                    url = con.getHeaderField("Location");

                } else {
                    // Any other URL is only hit as a ping; its response code is logged and null is
                    // returned so onPostExecute opens nothing.
                    con.connect();
                    int responseCode = con.getResponseCode();
                    Log.d("AdLinkClickTask", "AD Impression Response Code: "+responseCode);

                    url = null;
                }
                con.disconnect();

                return url;

            } catch (IOException e) {
                Log.e("AdLinkClickTask", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {

            if (url == null) {
                return;
            }

            Log.e("AdLinkClickTask", "Ad Link: "+url);

            Intent intent;
            if (url.startsWith("fb://")) {
                String pattern = "/";
                String[] pathItem = url.split(pattern);
                String suffix = pathItem[pathItem.length - 1];

                if (AppStaticClass.getInstance().canOpenFBApp == 1) {
                    String path = String.format("fb://page/%s", suffix);
                    if (suffix.endsWith("?m=v")) {
                        suffix = suffix.replace("?m=v", "");
                        path = String.format("fb://video/?id={%s}", suffix);

                    } else if (suffix.endsWith("?m=s")) {
                        suffix = suffix.replace("?m=s", "");
                        path = String.format("fb://post/%s", suffix);
                    }

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));

                } else {
                    String path = "https://www.facebook.com/" + suffix;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                }

            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }

            // The new-task flag is needed because the stored Context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Positions 0 to 24 map to AdsManager slots 1 to 25; any other position returns null.
     */
    public static AdsItem getAdItem(int position) {

        AdsItem item = null;
        switch (position) {
            case 0:
                item = AdsManager.getInstance().getAdsIteme1();
                break;
            case 1:
                item = AdsManager.getInstance().getAdsIteme2();
                break;
            case 2:
                item = AdsManager.getInstance().getAdsIteme3();
                break;
            case 3:
                item = AdsManager.getInstance().getAdsIteme4();
                break;
            case 4:
                item = AdsManager.getInstance().getAdsIteme5();
                break;
            case 5:
                item = AdsManager.getInstance().getAdsIteme6();
                break;
            case 6:
                item = AdsManager.getInstance().getAdsIteme7();
                break;
            case 7:
                item = AdsManager.getInstance().getAdsIteme8();
                break;
            case 8:
                item = AdsManager.getInstance().getAdsIteme9();
                break;
            case 9:
                item = AdsManager.getInstance().getAdsIteme10();
                break;
            case 10:
                item = AdsManager.getInstance().getAdsIteme11();
                break;
            case 11:
                item = AdsManager.getInstance().getAdsIteme12();
                break;
            case 12:
                item = AdsManager.getInstance().getAdsIteme13();
                break;
            case 13:
                item = AdsManager.getInstance().getAdsIteme14();
                break;
            case 14:
                item = AdsManager.getInstance().getAdsIteme15();
                break;
            case 15:
                item = AdsManager.getInstance().getAdsIteme16();
                break;
            case 16:
                item = AdsManager.getInstance().getAdsIteme17();
                break;
            case 17:
                item = AdsManager.getInstance().getAdsIteme18();
                break;
            case 18:
                item = AdsManager.getInstance().getAdsIteme19();
                break;
            case 19:
                item = AdsManager.getInstance().getAdsIteme20();
                break;
            case 20:
                item = AdsManager.getInstance().getAdsIteme21();
                break;
            case 21:
                item = AdsManager.getInstance().getAdsIteme22();
                break;
            case 22:
                item = AdsManager.getInstance().getAdsIteme23();
                break;
            case 23:
                item = AdsManager.getInstance().getAdsIteme24();
                break;
            case 24:
                item = AdsManager.getInstance().getAdsIteme25();
                break;
        }

        if (item != null) {
            // Animated banners (API 28 and up) are started on every lookup so they play when bound
            // to a view; other drawables are returned untouched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Drawable drawable = item.getDrawable();
                if (drawable instanceof AnimatedImageDrawable) {
                    AnimatedImageDrawable animatedDrawable = (AnimatedImageDrawable) drawable;
                    animatedDrawable.start();
                }
            }
        }
        return item;
    }

    public static void setImpressionEnabled(boolean enabled) {
        PreferencesUtils.getInstance().putBoolean("banner.impression.enabled", enabled);
    }

    /**
     * Recording is off unless setImpressionEnabled(true) was stored, so adsImpression does nothing
     * by default.
     */
    public static boolean isImpressionEnabled() {
        return PreferencesUtils.getInstance().getBoolean("banner.impression.enabled", false);
    }

    public static void setBannerActionURL(String url) {
        PreferencesUtils.getInstance().putString("banner.action.url", url);
    }

    /**
     * Falls back to a built-in URL when no action URL has been stored.
     */
    public static String getBannerActionURL() {
        String defaultURL = "http://tools.mediagroup.example/banner";
        return PreferencesUtils.getInstance().getString("banner.action.url", defaultURL);
    }

    /**
     * Tells whether a link belongs to the click-tracking server, after the same host rewrite
     * adsClick performs; url must not be null because startsWith is called on it.
     */
    public static boolean isBannerActionURL(String url) {

        String actionURL = getBannerActionURL();
        String host = "http://image.mediahub.example:81/banner";
        if (url.startsWith(host)) {
            url = url.replace(host, actionURL);
        }

        return url.startsWith(actionURL);
    }
}
