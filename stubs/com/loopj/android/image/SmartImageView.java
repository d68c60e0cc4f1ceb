// Stand-in for the loopj SmartImageView widget (written from the app's calls).
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that downloads the image at a URL on a background thread and shows it on the main
 * thread.
 */
public class SmartImageView extends ImageView {

    private static final String TAG = "SmartImageView";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The last URL asked for; a download that finishes after a newer request is dropped.
     */
    private volatile String currentUrl;

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        currentUrl = url;
        Thread thread = new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.w(TAG, "Image download failed: " + url, e);
            }
            if (bitmap == null) {
                return;
            }
            Bitmap image = bitmap;
            MAIN.post(() -> {
                if (url.equals(currentUrl)) {
                    setImageBitmap(image);
                }
            });
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

}
