// Stand-in for the OnImageListener of the com.lma.module.android.library helper library, written
// from the app's callers.
package com.lma.module.android.library.ui.widget.asyncimageview.listener;

/**
 * The image cache of AsyncImageView, called off the main thread.
 */
public interface OnImageListener {

    /**
     * Called with the bytes just downloaded for the id.
     */
    void onSaveImage(long id, byte[] data);

    /**
     * The cached bytes for the id, or null when there are none.
     */
    byte[] getImageData(long id);
}
