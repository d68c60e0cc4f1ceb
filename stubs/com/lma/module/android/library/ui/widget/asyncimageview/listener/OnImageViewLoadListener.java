// Stand-in for the OnImageViewLoadListener of the com.lma.module.android.library helper library,
// written from the app's callers.
package com.lma.module.android.library.ui.widget.asyncimageview.listener;

import android.graphics.Bitmap;

import com.lma.module.android.library.ui.widget.asyncimageview.AsyncImageView;

/**
 * Progress of AsyncImageView.loadImage, called on the main thread.
 */
public interface OnImageViewLoadListener {

    void onLoadingStarted(AsyncImageView imageView);

    void onLoadingFailed(AsyncImageView imageView, Throwable throwable);

    void onLoadingEnded(AsyncImageView imageView, Bitmap bitmap);
}
