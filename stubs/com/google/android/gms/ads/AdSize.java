// Stand-in for the mobile ads SDK's AdSize.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Full width, height chosen by the view.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

}
