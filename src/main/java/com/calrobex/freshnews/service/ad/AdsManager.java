/*
 * Keeps a local cache of banner images and hands them out as ad items, refreshing the cache when
 * the server reports a new version stamp. processAds compares the stamp in an echo string with the
 * one stored in preferences; on a change it empties the image directory, saves the new stamp and
 * builds a queue of 29 downloads. startDownloadAdsImage and the async task's onPostExecute call
 * each other, so the queue is fetched one file at a time, reporting percentages to the listener
 * and ending with onSyncFinish. The getters read whichever files are on disk and fall back to
 * bundled drawables. init must be called with a context before any getter or download, since the
 * image directory comes from it.
 */
package com.calrobex.freshnews.service.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.content.res.AppCompatResources;

import com.calrobex.freshnews.service.R;
import com.lma.module.android.library.core.logger.Logger;
import com.lma.module.android.library.core.util.PreferencesUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A single shared instance holds the download queue and its cursor, so every caller sees the same
 * sync progress.
 */
public class AdsManager {

    private static final String TAG = "AdsManager";

    public static final String URL_BANNER = "https://img.adsite.example/advertise/banner";
    private static final String fileNameAds1 = "1hfwyu9fgd.jpg";  // image-1
    private static final String fileNameAds2 = "6bqahl7rws.jpg";  // image-2
    private static final String fileNameAds3 = "bagjz4em9s.jpg";  // image-3
    private static final String fileNameAds4 = "d68dqo014o.jpg";  // image-4
    private static final String fileNameAds5 = "ko6trrumb7.jpg";  // image-5
    private static final String fileNameAds6 = "ruxma7anv4.jpg";  // image-6
    private static final String fileNameAds7 = "ffh20whr5z.jpg";  // image-7
    private static final String fileNameAds8 = "cuv17zazrh.jpg";  // image-8
    private static final String fileNameAds9 = "34ty8yfi5m.jpg";  // image-9
    private static final String fileNameAds10 = "ctscnfjv8l.jpg"; // image-10
    private static final String fileNameAds11 = "cxqw13x4pg.jpg"; // image-11
    private static final String fileNameAds12 = "k1bcpu9u7p.jpg"; // image-12
    private static final String fileNameAds13 = "gi8vo9iphx.jpg"; // image-13
    private static final String fileNameAds14 = "pybn7k3b63.jpg"; // image-14
    private static final String fileNameAds15 = "lnd7gvwyrl.jpg"; // image-15
    private static final String fileNameAds16 = "an25w1emb0.jpg"; // image-16
    private static final String fileNameAds17 = "rvugh8re4t.jpg"; // image-17
    private static final String fileNameAds18 = "rb3x8l589t.jpg"; // image-18
    private static final String fileNameAds19 = "an95r7ts4b.jpg"; // image-19
    private static final String fileNameAds20 = "5bruh072al.jpg"; // image-20
    private static final String fileNameAds21 = "n2bdjbfr3y.jpg"; // image-21
    private static final String fileNameAds22 = "74of45yqqm.jpg"; // image-22
    private static final String fileNameAds23 = "or3q0kre98.jpg"; // image-23
    private static final String fileNameAds24 = "g1sblw8tl5.jpg"; // image-24
    private static final String fileNameAds25 = "ct35dcst22.jpg"; // image-25

    /**
     * Number of numbered rank banners; getDownloadItem maps indices 0 to 24 onto them, so raising
     * this without adding cases makes the extra indices fall back to the first file.
     */
    private static final int ADS_RANG_COUNT = 25;


    // ads top right
    private static final String fileNameAdsTopRight = "9wx8495cqj.jpg";
    private static final String fileNameAdsTopDetail = "camgj2ey3o.jpg";
    private static final String fileNameAdsBottomHome = "g1hde11nl6.jpg";       //home-bottom
    private static final String fileNameAdsTopPlus = "b6f9o4iomw.jpg";         //fn plus top ads

    public static final String URL_CLICK = "https://tools.adsite.example/banner";

    private static final int CONNECTION_TIME_OUT = 3 * 1000; //timeout (connection) s.second
    private static final int TIME_OUT = 3 * 1000; //timeout read image s.second

    /**
     * Preferences key under which the last applied version stamp is stored.
     */
    private static final String ADS_ITEMS = "ads_items"; // for items data at SharedPreferences

    private static AdsManager instance; //singleton instance

    private Context context;

    /**
     * Version stamp assumed when nothing is stored or the echo string is malformed; an echo that
     * yields this value on a first run therefore triggers no download.
     */
    private static final String ADS_DEFAULT_ITEMS = "2021-03-01 00:00:00"; //default ads items date

    /**
     * Index of the queue entry currently downloading; -1 before the first, so the first increment
     * in startDownloadAdsImage lands on 0.
     */
    private int adsCount = -1;

    /**
     * Current download queue, null until processAds sees a new stamp; replacing it makes tasks of
     * the older queue stop chaining.
     */
    private List<DownloadItem> downloadItems = null;

    private SyncAdsListener syncAdsListener; //listener of synchronization

    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Must run before any getter or download; the stored context supplies the cache directory and
     * the default drawables.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Builds an item from the cached file when present, otherwise from defaultImage; it never
     * returns null.
     */
    private AdsItem getAdsItem(String fileName, int defaultImage) {
        AdsItem adsItem = new AdsItem();
        try {
            Drawable drawable = null;

            File imageFile = getImageFile(context, fileName);
            if (imageFile != null) {
                drawable = Drawable.createFromPath(imageFile.getAbsolutePath());

                // Tracking URLs use the file name without its .jpg suffix as the banner id and are
                // set only when the file exists, so a missing file yields an item with no click or
                // impression URL.
                String clickURL = "https://tools.adsite.example/banner/" + fileName.replace(".jpg", "") + "/click";
                String impressionURL = "https://tools.adsite.example/banner/" + fileName.replace(".jpg", "") + "/impression";
                adsItem.setClickURL(clickURL);
                adsItem.setImpressionURL(impressionURL);
            }

            // A file that exists but cannot be decoded leaves drawable null, so the item gets the
            // default image while keeping its tracking URLs.
            if (drawable != null) {
                adsItem.setDrawable(drawable);
            } else {
                adsItem.setDrawable(AppCompatResources.getDrawable(context, defaultImage));
            }

        } catch (Exception e) {
            // Any failure while loading falls back to the bundled default image.
            adsItem.setDrawable(AppCompatResources.getDrawable(context, defaultImage));
        }

        return adsItem;
    }

    /**
     * Each of the 25 rank banner getters below passes the same default drawable.
     */
    public AdsItem getAdsIteme1() {
        return getAdsItem(fileNameAds1, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme2() {
        return getAdsItem(fileNameAds2, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme3() {
        return getAdsItem(fileNameAds3, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme4() {
        return getAdsItem(fileNameAds4, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme5() {
        return getAdsItem(fileNameAds5, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme6() {
        return getAdsItem(fileNameAds6, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme7() {
        return getAdsItem(fileNameAds7, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme8() {
        return getAdsItem(fileNameAds8, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme9() {
        return getAdsItem(fileNameAds9, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme10() {
        return getAdsItem(fileNameAds10, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme11() {
        return getAdsItem(fileNameAds11, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme12() {
        return getAdsItem(fileNameAds12, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme13() {
        return getAdsItem(fileNameAds13, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme14() {
        return getAdsItem(fileNameAds14, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme15() {
        return getAdsItem(fileNameAds15, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme16() {
        return getAdsItem(fileNameAds16, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme17() {
        return getAdsItem(fileNameAds17, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme18() {
        return getAdsItem(fileNameAds18, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme19() {
        return getAdsItem(fileNameAds19, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme20() {
        return getAdsItem(fileNameAds20, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme21() {
        return getAdsItem(fileNameAds21, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme22() {
        return getAdsItem(fileNameAds22, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme23() {
        return getAdsItem(fileNameAds23, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme24() {
        return getAdsItem(fileNameAds24, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsIteme25() {
        return getAdsItem(fileNameAds25, R.drawable.default_ad_banner_rank);
    }

    /**
     * Slot banners use their own default drawables, except the home bottom slot, which reuses the
     * rank default.
     */
    public AdsItem getAdsTopRight() {
        return getAdsItem(fileNameAdsTopRight, R.drawable.right_top);
    }

    public AdsItem getAdsTopDetail() {
        return getAdsItem(fileNameAdsTopDetail, R.drawable.top_banner_detail);
    }

    public AdsItem getAdsBottomHome() {
        return getAdsItem(fileNameAdsBottomHome, R.drawable.default_ad_banner_rank);
    }

    public AdsItem getAdsTopPlus() {
        return getAdsItem(fileNameAdsTopPlus, R.drawable.fn_plus_logo);
    }

    /**
     * Takes a semicolon-separated server reply whose third field is the ad version stamp; echo
     * must not be null, since split is called on it directly.
     */
    public void processAds(String echo) {
        String ads = ADS_DEFAULT_ITEMS;
        // Only a three-part message is used; for example "a;b;v2" yields stamp "v2", while "a;b"
        // or "a;b;c;d" yields the default stamp.
        String[] words = echo.split(";");
        if (words.length != 3) {
            ads = ADS_DEFAULT_ITEMS;
        } else {
            ads = words[2]; //e.g. - date of change - 2021-03-01 18:00:00
        }

        // Matching stamps mean the cache is current, so nothing is deleted or downloaded.
        if (!getAdsItems().equals(ads)) { // new ads..
            //clear old ads files
            File file = new File(getImagePath(context));
            if (file != null && file.exists()) {
                // delete on a directory fails while it still holds files, so in that case its
                // children are removed one by one and the emptied directory itself stays;
                // downloadItem recreates it with mkdirs if it is gone.
                if (!file.delete()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file2 : files) {
                            file2.delete();
                        }
                    }
                }
            }

            // The stamp is stored before the downloads run, so a later echo with the same stamp
            // skips them even if this sync does not complete.
            putAdsItems(ads);

            //disable all old ads image and will download again..
            downloadItems = new ArrayList<>();

            // Queue order: the 25 rank banners, then top right, home bottom, top detail and plus
            // top, 29 entries in all.
            for (int i = 0; i < ADS_RANG_COUNT; i++) {
                downloadItems.add(getDownloadItem(i));
            }
            downloadItems.add(new DownloadItem(fileNameAdsTopRight, getAdsItems()));
            downloadItems.add(new DownloadItem(fileNameAdsBottomHome, getAdsItems()));
            downloadItems.add(new DownloadItem(fileNameAdsTopDetail, getAdsItems()));
            downloadItems.add(new DownloadItem(fileNameAdsTopPlus, getAdsItems()));

            // Resetting the cursor makes the next step start at the first entry of the new queue.
            adsCount = -1;
            startDownloadAdsImage();
        }
    }

    /**
     * Prepares the cache directory, deletes any old copy of the item's file and starts an async
     * download; startDownloadAdsImage calls it with single false for each queue entry.
     */
    public void downloadItem(Context context, boolean single, DownloadItem downloadItem) {
        String path = getImagePath(context);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        String filePath = path + downloadItem.getFileName();
        File fileAds = new File(filePath);
        // Removing the old file first means the getters show the default image until the new copy
        // is written.
        if (fileAds.exists()) {
            fileAds.delete();
        }

        // The task runs off the main thread; with single set, its completion does not advance the
        // queue.
        new DownloadFileAdsAsync(context, single).execute(downloadItem);
    }

    /**
     * Advances the cursor and either reports progress and downloads that entry, or signals
     * completion; called first by processAds, then from each finished task of the current queue.
     */
    private void startDownloadAdsImage() {
        if (downloadItems == null) return;

        //download next ads - number
        adsCount++;
        if (adsCount < downloadItems.size()) {
            String process = adsCount + " %";

            // Percent of entries already done, truncated: with 29 entries and cursor 10, 10 / 29 *
            // 100 = 34.48, shown as "34 %"; cursor 0 gives "0 %" directly.
            if (adsCount > 0) {
                //percent to downloaded
                double per = ((double) adsCount / (double) downloadItems.size()) * 100;
                process = (long) per + " %";
            }

            if (syncAdsListener != null) {
                syncAdsListener.onSynUpdate(process);
            }
            downloadItem(context, false, downloadItems.get(adsCount));

        } else {
            // Once the cursor passes the last entry the listener is told the sync has finished;
            // the last update before that is 28 / 29, shown as "96 %", and no 100 % update is
            // sent.
            if (syncAdsListener != null) {
                syncAdsListener.onSyncFinish();
            }
        }
    }

    /**
     * Maps a queue index to a rank banner file: index n gives banner n+1, and index 0 or any value
     * outside 1 to 24 falls to the default, the first banner.
     */
    private DownloadItem getDownloadItem(int num) {
        String fileName = "";
        switch (num) {
            case 1: {
                fileName = fileNameAds2;
                break;
            }
            case 2: {
                fileName = fileNameAds3;
                break;
            }
            case 3: {
                fileName = fileNameAds4;
                break;
            }
            case 4: {
                fileName = fileNameAds5;
                break;
            }
            case 5: {
                fileName = fileNameAds6;
                break;
            }
            case 6: {
                fileName = fileNameAds7;
                break;
            }
            case 7: {
                fileName = fileNameAds8;
                break;
            }
            case 8: {
                fileName = fileNameAds9;
                break;
            }
            case 9: {
                fileName = fileNameAds10;
                break;
            }
            case 10: {
                fileName = fileNameAds11;
                break;
            }
            case 11: {
                fileName = fileNameAds12;
                break;
            }
            case 12: {
                fileName = fileNameAds13;
                break;
            }
            case 13: {
                fileName = fileNameAds14;
                break;
            }
            case 14: {
                fileName = fileNameAds15;
                break;
            }
            case 15: {
                fileName = fileNameAds16;
                break;
            }
            case 16: {
                fileName = fileNameAds17;
                break;
            }
            case 17: {
                fileName = fileNameAds18;
                break;
            }
            case 18: {
                fileName = fileNameAds19;
                break;
            }
            case 19: {
                fileName = fileNameAds20;
                break;
            }
            case 20: {
                fileName = fileNameAds21;
                break;
            }
            case 21: {
                fileName = fileNameAds22;
                break;
            }
            case 22: {
                fileName = fileNameAds23;
                break;
            }
            case 23: {
                fileName = fileNameAds24;
                break;
            }
            case 24: {
                fileName = fileNameAds25;
                break;
            }
            default: {
                fileName = fileNameAds1;
                break;
            }
        }
        return new DownloadItem(fileName, getAdsItems());
    }

    /**
     * Returns the stored version stamp, or the default stamp when none has been saved yet.
     */
    private String getAdsItems() {
        String items = PreferencesUtils.getInstance().getString(ADS_ITEMS, null);
        if (items == null) {
            return ADS_DEFAULT_ITEMS;
        } else {
            return items; //e.g. - 2021-03-01 18:00:00
        }
    }


    private void putAdsItems(String ads) {
        PreferencesUtils.getInstance().putString(ADS_ITEMS, ads);
    }

    /**
     * Cache directory inside the app's private files directory; the trailing slash lets callers
     * append a file name directly. Returns null when context is null, as before init.
     */
    public String getImagePath(Context context) {
        try {
            if (context != null) {
                return context.getFilesDir().toString() + "/fn-0ab10067bc12/";
            }
            return null;
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns the cached file only when it exists, otherwise null, which getAdsItem treats as no
     * downloaded banner.
     */
    public File getImageFile(Context context, String fileName) {
        String pathImage = getImagePath(context);
        if (pathImage != null) {
            File img = new File(pathImage + fileName);
            if (img.exists()) {
                return img;
            }
        }
        return null;
    }

    public void setSyncAdsListener(SyncAdsListener syncAdsListener) {
        this.syncAdsListener = syncAdsListener;
    }

    /**
     * Queue entry naming one banner file; the server URL is derived from that name.
     */
    public static class DownloadItem {
        private String fileName;

        public DownloadItem(String fileName, String items) {
            this.fileName = fileName;
        }

        public DownloadItem(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        public String getUrl() {
            // A fresh random 32-character hex token as the t parameter makes every request URL
            // differ, e.g. banner/<name>?t=<token>.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            return URL_BANNER + "/" + fileName + "?t=" + uuid;
        }
    }

    //---Download Files
    private class DownloadFileAdsAsync extends AsyncTask<DownloadItem, String, String> {
        /**
         * When true, finishing this task does not start the next queue entry.
         */
        boolean single = false;
        Context context;
        /** The queue this download belongs to; a newer queue ends the older chain. */
        final List<DownloadItem> queue = downloadItems;

        DownloadFileAdsAsync(Context context, boolean single) {
            this.single = single;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloads the single item passed in and writes it under the cache directory; every path
         * returns null, so onPostExecute behaves the same whether the download worked or not.
         */
        @Override
        protected String doInBackground(DownloadItem... items) {

            InputStream input = null;
            OutputStream output = null;
            try {

                DownloadItem downloadItem = items[0];
                String url = downloadItem.getUrl();
                String fileName = downloadItem.getFileName();


                URL sUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) sUrl.openConnection();
                // Connect and read each time out after three seconds; a timeout lands in the outer
                // catch and the queue still moves on.
                connection.setReadTimeout(TIME_OUT);
                connection.setConnectTimeout(CONNECTION_TIME_OUT);
                connection.connect();

                // This is checked that if connection is made successfully or not.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any non-200 status writes no file, so the slot keeps showing its default
                    // image.
                    connection.disconnect();
                    return null;
                } else {
                    // Here connection is made to the server.
                    // Here if everything is ok then we are going to create a file at desired location.
                    input = new BufferedInputStream(connection.getInputStream());

                    String pathImage = getImagePath(context);
                    // A null path means there is no context; the input stream is still closed in
                    // finally.
                    if (pathImage == null) {
                        return null;
                    }

                    // Overwrites any partial file with the same name. A read error during the copy
                    // deletes the partial file, so no cut-short banner is served as a whole one.
                    output = new FileOutputStream(pathImage + fileName);

                    try {
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        byte[] data = new byte[1024];

                        int count;
                        while ((count = input.read(data)) != -1) {
                            // writing data to file
                            output.write(data, 0, count);
                        }

                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                        new File(pathImage + fileName).delete();
                    }
                }

            } catch (Exception e) {
                // Connection or file-open failures are only logged; the chain continues with the
                // next entry.
                Logger.e(TAG, e.getMessage());
            } finally {
                // here the file is closed now and the file is ready at desired storage to be used.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Flushing before close pushes out any buffered bytes; failures here are logged
                // and not rethrown.
                if (output != null) {
                    try {
                        output.flush();
                        output.close();
                    } catch (IOException e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Runs on the main thread after doInBackground, so each next download is started from
         * there.
         */
        @Override
        protected void onPostExecute(String unused) {
            //continue with the next ads item unless only one item was requested or a newer queue
            //has replaced this one
            if (!single && queue == downloadItems) startDownloadAdsImage();
        }
    }
}
