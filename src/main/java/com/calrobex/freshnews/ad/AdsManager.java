/*
 * Keeps a local cache of banner-ad images and builds displayable ad items from it. processAds
 * compares a version taken from a server string with the one stored in preferences. When they
 * differ, it empties the image folder, stores the new version and queues 29 downloads that run one
 * after another: each DownloadFileAdsAsync finishes and calls startDownloadAdsImage to start the
 * next, reporting progress to the listener. The getAds methods decode a cached file into an
 * AdsItem with click and impression URLs, or fall back to a bundled drawable. init must supply a
 * Context first, since paths and resources come from it.
 */
package com.calrobex.freshnews.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.calrobex.freshnews.Constants;
import com.calrobex.freshnews.R;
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
 * One shared instance holds the Context, the current download queue and its cursor adsCount as
 * plain fields. startDownloadAdsImage is reached both from processAds and from onPostExecute,
 * which AsyncTask runs on the main thread.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";

    private static AdsManager instance;

    /**
     * Read and connect timeouts for each image request, in milliseconds.
     */
    private static final int TIME_OUT = 3000;
    private static final int CONNECTION_TIME_OUT = 3000;

    /**
     * File names of the 25 ranked slots; getDownloadItem maps index 0..24 to them in order, and
     * each name serves as the server path, the local file name and the click and impression id.
     */
    private static final String fileNameAds1 = "1hfwyu9fgd.jpg";
    private static final String fileNameAds2 = "6bqahl7rws.jpg";
    private static final String fileNameAds3 = "bagjz4em9s.jpg";
    private static final String fileNameAds4 = "d68dqo014o.jpg";
    private static final String fileNameAds5 = "ko6trrumb7.jpg";
    private static final String fileNameAds6 = "ruxma7anv4.jpg";
    private static final String fileNameAds7 = "ffh20whr5z.jpg";
    private static final String fileNameAds8 = "cuv17zazrh.jpg";
    private static final String fileNameAds9 = "34ty8yfi5m.jpg";
    private static final String fileNameAds10 = "ctscnfjv8l.jpg";
    private static final String fileNameAds11 = "cxqw13x4pg.jpg";
    private static final String fileNameAds12 = "k1bcpu9u7p.jpg";
    private static final String fileNameAds13 = "gi8vo9iphx.jpg";
    private static final String fileNameAds14 = "pybn7k3b63.jpg";
    private static final String fileNameAds15 = "lnd7gvwyrl.jpg";
    private static final String fileNameAds16 = "an25w1emb0.jpg";
    private static final String fileNameAds17 = "rvugh8re4t.jpg";
    private static final String fileNameAds18 = "rb3x8l589t.jpg";
    private static final String fileNameAds19 = "an95r7ts4b.jpg";
    private static final String fileNameAds20 = "5bruh072al.jpg";
    private static final String fileNameAds21 = "n2bdjbfr3y.jpg";
    private static final String fileNameAds22 = "74of45yqqm.jpg";
    private static final String fileNameAds23 = "or3q0kre98.jpg";
    private static final String fileNameAds24 = "g1sblw8tl5.jpg";
    private static final String fileNameAds25 = "ct35dcst22.jpg";

    /**
     * Four fixed-position slots, queued after the 25 ranked ones.
     */
    private static final String fileNameAdsTopRight = "9wx8495cqj.jpg";
    private static final String fileNameAdsTopPlus = "b6f9o4iomw.jpg";
    private static final String fileNameAdsTopDetail = "camgj2ey3o.jpg";
    private static final String fileNameAdsBottomHome = "g1hde11nl6.jpg";

    /**
     * Preference key holding the version string of the cached ad set.
     */
    private static final String ADS_ITEMS = "ads_items";
    /**
     * Version assumed when none is stored or the server string lacks a third field.
     */
    private static final String ADS_DEFAULT_ITEMS = "2021-03-01 00:00:00";

    /**
     * Number of ranked slots queued by processAds; it must match the cases in getDownloadItem,
     * since any index past 24 falls back to the first name.
     */
    private static final int ADS_RANG_COUNT = 25;

    public static final String URL_BANNER = "http://image.daily-portal.example/advertise/banner";
    public static final String URL_CLICK = "http://tools.daily-media.example/banner";

    private Context context;
    /**
     * Index of the item now downloading; it starts at -1 because startDownloadAdsImage
     * pre-increments before use.
     */
    private int adsCount = -1;

    private SyncAdsListener syncAdsListener;

    /**
     * Lazily creates the shared instance on first call; init must still be called before the
     * instance is used.
     */
    public static AdsManager getInstance() {
        if (instance == null)
            instance = new AdsManager();

        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * With a cached file, the bitmap is decoded as ARGB_8888 and the click and impression URLs
     * come from the name minus .jpg: x.jpg gives URL_CLICK/x/click and URL_CLICK/x/impression.
     * Without the file, the bundled drawable is used and no URLs are set. A file that exists but
     * decodes to null still keeps its URLs, with the drawable as its bitmap.
     */
    private AdsItem getAdsItem(String fileName, int defaultResource) {
        AdsItem adsItem = new AdsItem();

        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bitmap = null;
            File file = getImageFile(context, fileName);
            if (file != null) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                adsItem.setClickURL(URL_CLICK + "/" + fileName.replace(".jpg", "") + "/click");
                adsItem.setImpressionURL(URL_CLICK + "/" + fileName.replace(".jpg", "") + "/impression");
            }

            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResource);

            adsItem.setBitmap(bitmap);

        } catch (Exception e) {
            // Any exception in the steps above leaves the default drawable as the bitmap; URLs
            // already set remain.
            adsItem.setBitmap(BitmapFactory.decodeResource(context.getResources(), defaultResource));
        }

        return adsItem;
    }

    /**
     * Ranked-slot accessors 1 to 25 all share the same default drawable.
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
     * Fixed slots mostly use their own fallback drawable; the bottom home slot shares the ranked
     * default.
     */
    public AdsItem getAdsTopRight() {
        return getAdsItem(fileNameAdsTopRight, R.drawable.forde_top);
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
     * Expects semicolon-separated fields and takes the third as the version only when there are
     * exactly three: a;b;v2 gives v2, while a;b gives the default. If the version equals the
     * stored one, nothing is deleted or downloaded.
     */
    public void processAds(String data) {
        String[] tmps = data.split(";");
        String version = tmps.length == 3 ? tmps[2] : ADS_DEFAULT_ITEMS;

        if (!getAdsItems().equals(version)) {
            // File.delete fails on a non-empty directory, so the files inside are removed one by
            // one instead; the directory itself then stays.
            File file = new File(getImagePath(context));
            if (file.exists()) {
                if (!file.delete()) {
                    File[] files = file.listFiles();
                    if (files != null)
                        for (File file1 : files) {
                            file1.delete();
                        }

                }
            }

            // The new version is saved before any download runs, so a later call with the same
            // version returns early whatever the downloads did.
            putAdsItems(version);

            // A new list replaces the old one; tasks still running from the old queue see the
            // mismatch in onPostExecute and do not chain further.
            downloadItems = new ArrayList<>();

            for (int i = 0; i < ADS_RANG_COUNT; i++)
                downloadItems.add(getDownloadItem(i));

            // The queue ends with the four fixed slots, giving 29 items in all.
            downloadItems.add(new DownloadItem(fileNameAdsTopRight, getAdsItems()));
            downloadItems.add(new DownloadItem(fileNameAdsBottomHome, getAdsItems()));
            downloadItems.add(new DownloadItem(fileNameAdsTopDetail, getAdsItems()));
            downloadItems.add(new DownloadItem(fileNameAdsTopPlus, getAdsItems()));

            // Reset so that the first startDownloadAdsImage call takes index 0.
            adsCount = -1;
            startDownloadAdsImage();
        }
    }

    private List<DownloadItem> downloadItems = null;

    /**
     * Creates the folder if needed and removes any old copy before the async task starts, so
     * getAdsItem falls back to the default until the new file appears. With single true, the
     * finished task does not continue the queue.
     */
    public void downloadItem(Context context, boolean single, DownloadItem downloadItem) {
        String folderPath = getImagePath(context);

        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String path = folderPath + downloadItem.getFileName();

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }


        DownloadFileAdsAsync downloadFileAsync = new DownloadFileAdsAsync(context, single);
        downloadFileAsync.execute(downloadItem);
    }

    /**
     * Advances the cursor and downloads the next queued item, or tells the listener the sync
     * finished once past the end. Progress is the truncated share of items already done: with 29
     * items, index 10 gives 10/29*100 = 34.48, reported as 34 %, and index 0 gives 0 %. Nothing
     * happens when no queue exists.
     */
    private void startDownloadAdsImage() {
        if (downloadItems != null) {
            if (++adsCount < downloadItems.size()) {
                String progress = adsCount + " %";

                if (adsCount > 0)
                    progress = (long) ((double) adsCount / (double) downloadItems.size() * 100) + " %";

                if (syncAdsListener != null)
                    syncAdsListener.onSynUpdate(progress);

                DownloadItem downloadItem = downloadItems.get(adsCount);
                downloadItem(context, false, downloadItem);
            } else {
                if (syncAdsListener != null)
                    syncAdsListener.onSyncFinish();
            }
        }
    }

    /**
     * Maps a ranked index 0..24 to its file name; any other index keeps the initial first name.
     */
    private DownloadItem getDownloadItem(int index) {
        String fileName = fileNameAds1;
        switch (index) {
            case 0:
                fileName = fileNameAds1;
                break;
            case 1:
                fileName = fileNameAds2;
                break;
            case 2:
                fileName = fileNameAds3;
                break;
            case 3:
                fileName = fileNameAds4;
                break;
            case 4:
                fileName = fileNameAds5;
                break;
            case 5:
                fileName = fileNameAds6;
                break;
            case 6:
                fileName = fileNameAds7;
                break;
            case 7:
                fileName = fileNameAds8;
                break;
            case 8:
                fileName = fileNameAds9;
                break;
            case 9:
                fileName = fileNameAds10;
                break;
            case 10:
                fileName = fileNameAds11;
                break;
            case 11:
                fileName = fileNameAds12;
                break;
            case 12:
                fileName = fileNameAds13;
                break;
            case 13:
                fileName = fileNameAds14;
                break;
            case 14:
                fileName = fileNameAds15;
                break;
            case 15:
                fileName = fileNameAds16;
                break;
            case 16:
                fileName = fileNameAds17;
                break;
            case 17:
                fileName = fileNameAds18;
                break;
            case 18:
                fileName = fileNameAds19;
                break;
            case 19:
                fileName = fileNameAds20;
                break;
            case 20:
                fileName = fileNameAds21;
                break;
            case 21:
                fileName = fileNameAds22;
                break;
            case 22:
                fileName = fileNameAds23;
                break;
            case 23:
                fileName = fileNameAds24;
                break;
            case 24:
                fileName = fileNameAds25;
                break;
        }


        return new DownloadItem(fileName, getAdsItems());
    }

    /**
     * Downloads one item off the main thread. Any failure, including a non-200 response, still
     * reaches onPostExecute, so one missing image does not stop the queue.
     */
    private class DownloadFileAdsAsync extends AsyncTask<DownloadItem, String, String> {
        boolean onlyOne;
        Context context;
        /** The queue this download belongs to; a newer queue ends the older chain. */
        final List<DownloadItem> queue = downloadItems;

        DownloadFileAdsAsync(Context context, boolean onlyOne) {
            this.onlyOne = onlyOne;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(DownloadItem... step) {
            int count;

            InputStream input = null;
            OutputStream output = null;

            try {
                DownloadItem downloadItem = step[0];

                String urlPath = downloadItem.getUrl();
                String fileName = downloadItem.getFileName();

                URL url = new URL(urlPath);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setReadTimeout(TIME_OUT);
                urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);

                urlConnection.connect();

                // skip the file unless the server answers OK
                if (urlConnection.getResponseCode() != 200) {
                    // The file removed by downloadItem stays absent, so that slot shows its
                    // default drawable.
                    urlConnection.disconnect();
                    return null;
                }

                // download the file
                input = new BufferedInputStream(urlConnection.getInputStream());

                // Output stream
                String folderPath = getImagePath(context);
                // Without a Context there is no folder to write to, so the item is skipped; the
                // opened input is still closed in finally.
                if (folderPath == null) return null;

                String path = folderPath + fileName;
                output = new FileOutputStream(path);

                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            } finally {
                // Closing in finally releases the streams on success, error or early return;
                // output is flushed before it is closed.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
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

        @Override
        protected void onPostExecute(String message) {
            // Only queued downloads of the current queue continue the chain; single downloads
            // stop here.
            if (!onlyOne && queue == downloadItems)
                startDownloadAdsImage();
        }
    }

    /**
     * Returns the stored version string, or the default when none is stored, so a first run
     * compares against the default.
     */
    private String getAdsItems() {
        String items = PreferencesUtils.getInstance().getString(ADS_ITEMS, null);
        return items == null ? ADS_DEFAULT_ITEMS : items;
    }

    private void putAdsItems(String code) {
        PreferencesUtils.getInstance().putString(ADS_ITEMS, code);
    }

    /**
     * Returns the app's private files directory plus ADS_IMAGE_FOLDER, which ends in a separator,
     * so callers append a file name directly; returns null when context is null.
     */
    public String getImagePath(Context context) {
        try {
            if (context == null)
                return null;

            return context.getFilesDir().toString() + Constants.ADS_IMAGE_FOLDER;
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns the cached file only if it exists; returns null when it is absent or there is no
     * path.
     */
    public File getImageFile(Context context, String fileName) {
        String path = getImagePath(context);
        File file;
        if (path != null) {
            path += fileName;

            file = new File(path);

            if (file.exists())
                return file;
        }

        return null;
    }

    /**
     * One queued image, identified only by its file name, which is both the server path segment
     * and the local file name.
     */
    public static class DownloadItem {
        private String fileName;

        public DownloadItem(String fileName, String code) {
            this.fileName = fileName;
        }

        public DownloadItem(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Joins URL_BANNER and the file name with a random 32-hex-character query value, so each
         * call yields a different URL.
         */
        public String getUrl() {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            return URL_BANNER + "/" + fileName + "?t=" + uuid;
        }
    }

    /**
     * Receives the progress and finish callbacks from startDownloadAdsImage; when it is null,
     * those callbacks are skipped.
     */
    public void setSyncAdsListener(SyncAdsListener syncAdsListener) {
        this.syncAdsListener = syncAdsListener;
    }
}
