// Stand-in for the AsyncImageView of the com.lma.module.android.library helper library, written
// from the app's callers.
package com.lma.module.android.library.ui.widget.asyncimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lma.module.android.library.ui.widget.asyncimageview.listener.OnImageListener;
import com.lma.module.android.library.ui.widget.asyncimageview.listener.OnImageViewLoadListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that loads its image off the main thread: the cached bytes from the
 * OnImageListener when it has them, otherwise a download of the url, which is handed to the
 * OnImageListener to cache.
 */
public class AsyncImageView extends ImageView {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AsyncImageView");
        thread.setDaemon(true);
        return thread;
    });

    private OnImageViewLoadListener loadListener;
    private OnImageListener imageListener;
    /**
     * Counts the loads, so that a load overtaken by a later one (a recycled list row) is dropped.
     */
    private int loadCount;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
        this.loadListener = listener;
    }

    public void setOnImageListener(OnImageListener listener) {
        this.imageListener = listener;
    }

    /**
     * Call on the main thread. The listeners set at the time of the call are used.
     */
    public void loadImage(final long id, final String url) {
        final int load = ++loadCount;
        final OnImageViewLoadListener loadListener = this.loadListener;
        final OnImageListener imageListener = this.imageListener;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        setImageDrawable(null);
        if (loadListener != null) {
            loadListener.onLoadingStarted(this);
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            Throwable error = null;
            try {
                byte[] data = imageListener != null ? imageListener.getImageData(id) : null;
                if (data == null) {
                    data = download(url);
                    if (imageListener != null) {
                        imageListener.onSaveImage(id, data);
                    }
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    error = new IOException("Not an image: " + url);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = bitmap;
            final Throwable failure = error;
            mainHandler.post(() -> {
                if (load != loadCount) {
                    return;
                }
                if (failure != null) {
                    if (loadListener != null) {
                        loadListener.onLoadingFailed(this, failure);
                    }
                    return;
                }
                setImageBitmap(result);
                if (loadListener != null) {
                    loadListener.onLoadingEnded(this, result);
                }
            });
        });
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }
}
