/*
 * Shows a web page or a block of local HTML in a WebView, with a thin bar along the top that grows
 * with page load progress and an optional banner ad below. Callers must call setUrl,
 * setShowAdBanner and setAdBannerId before onCreateView runs, because that method reads them only
 * once. loadUrl, loadHtmlContent and setAllowZoom can only be called after that, since they use
 * the web view. The WebViewClient sends ad click links to AdUtil and hands each loaded resource to
 * it for caching. The lifecycle methods pause, resume and destroy the ad and the web view, and
 * onBack lets the host use web history for back presses.
 */
package com.calrobex.freshnews.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.util.AdUtil;
import com.lma.module.android.library.core.util.DisplayUtils;

public class WebViewFragment extends BaseFragment {
    private static final String TAG = "WebViewFragment";
    private View progressView;
    private WebView webView;
    private AdView mAdView;
    private String url;
    private boolean isShowAdBanner;
    private String adBannerId;
    private View installationLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Shows the shortcut menu list only when the arguments carry isShowShortcutMenu set to
        // true; with no arguments or no such key it stays hidden.
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            View listView = getView().findViewById(R.id.shortcutMenuListView);
            // The list may not be in this layout, so a missing view is skipped rather than
            // dereferenced.
            if (listView != null) {
                if (getArguments() != null && getArguments().getBoolean("isShowShortcutMenu", false)) {
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_webview, container,
                false);

        // Integer pixels per progress percent; for example, a 1080 px screen gives 10, so 40%
        // draws 400 px and 99% draws only 990 px, which is why the 100% branch below sets the full
        // width explicitly.
        final int progressStep = DisplayUtils.getDisplayWidth(getActivity()) / 100;

        // Progress bar
        progressView = v.findViewById(R.id.progressView);
        // Starts the bar empty so nothing shows before the first progress callback.
        progressView.getLayoutParams().width = 0;

        webView = v.findViewById(R.id.newsList);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Only links that AdUtil treats as banner action URLs and that contain "/click"
                // are handled here; returning true stops the WebView from navigating to them, and
                // all other links get the default behaviour.
                if (AdUtil.isBannerActionURL(url) && url.contains("/click")) {
                    AdUtil.adsClick(getContext(), url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Every resource URL the page requests is passed to AdUtil before the default
                // handling.
                AdUtil.processCacheImageURL(view.getContext(), url);

                super.onLoadResource(view, url);
            }
        };

        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress callbacks can still arrive after the fragment has lost its activity,
                // and the full-width branch needs the activity, so such updates are dropped.
                if (getActivity() != null) {
                    if (newProgress < 100) {

                        if (progressView.getVisibility() == View.GONE) {
                            progressView.setVisibility(View.VISIBLE);
                        }

                        ViewGroup.LayoutParams param = progressView.getLayoutParams();
                        param.width = progressStep * newProgress;
                        progressView.requestLayout();

                    } else {

                        // At 100% the bar snaps to the full display width and is hidden 100 ms
                        // later, so the finished bar is briefly visible.
                        progressView.getLayoutParams().width = DisplayUtils.getDisplayWidth(getActivity());
                        progressView.requestLayout();

                        progressView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                            }
                        }, 100L);
                    }
                }
            }
        };

        webView.setWebChromeClient(webChromeClient);

        WebSettings settings = webView.getSettings();

        // File URLs may load, but pages from file URLs may not read other files or reach other
        // origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Compatibility mode lets an HTTPS page load some insecure subresources, such as images,
        // instead of blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The app token is appended to the WebView's default user agent rather than replacing it.
        String userAgentString = settings.getUserAgentString();
        userAgentString += " FreshNews/73.0";
        settings.setUserAgentString(userAgentString);

        installationLayout = v.findViewById(R.id.installationLayout);

        // A URL set after this point is not loaded automatically; the caller must then call
        // loadUrl itself.
        if (url != null) {
            loadUrl(url);
        }

        RelativeLayout adContainerView = v.findViewById(R.id.adContainerView);
        // With the flag off, mAdView is set to null so the pause, resume and destroy checks skip
        // the ad.
        if (isShowAdBanner) {
            // Create an ad.
            mAdView = new AdView(getActivity());
            mAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(adBannerId);

            adContainerView.addView(mAdView);
            // Create an ad request.
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            mAdView.loadAd(adRequestBuilder.build());

        } else {

            mAdView = null;
        }

        return v;
    }

    /**
     * Turns on pinch zoom but hides the on-screen zoom buttons through displayZoomControls.
     */
    public void setAllowZoom() {
        webView.getSettings().setBuiltInZoomControls(true);
        displayZoomControls();
    }

    public void loadHtmlContent(String htmlContent) {

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);

        htmlContent = AdUtil.exchangeImageURL(getActivity(), htmlContent);

        webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);

        installationLayout.setVisibility(View.GONE);
    }

    /**
     * Enables JavaScript and wide-viewport fitting before loading. The installation layout appears
     * only when the address exactly equals the fixed portal string, so even a missing trailing
     * slash hides it.
     */
    public void loadUrl(String webURL) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);

        webView.loadUrl(webURL);

        if (webURL.equals("https://m.en.newsportal.example/")) {
            installationLayout.setVisibility(View.VISIBLE);
        } else {
            installationLayout.setVisibility(View.GONE);
        }
    }

    private void displayZoomControls() {
        webView.getSettings().setDisplayZoomControls(false);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShowAdBanner(boolean showAdBanner) {
        isShowAdBanner = showAdBanner;
    }

    public void setAdBannerId(String adBannerId) {
        this.adBannerId = adBannerId;
    }

    /**
     * Returns true when the web view had history and stepped back, so the host should not handle
     * the back press itself.
     */
    public boolean onBack() {
        boolean canGoBack = webView.canGoBack();

        if (canGoBack) {
            webView.goBack();

            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        if (isShowAdBanner && mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShowAdBanner && mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before fragment is destroyed.
     */
    @Override
    public void onDestroyView() {
        // The ad and the web view are destroyed while the view still exists.
        if (isShowAdBanner && mAdView != null) mAdView.destroy();
        // Loading is stopped before destroy so no pending load continues into a destroyed view.
        webView.stopLoading();
        webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        webView.stopLoading();
        super.onDestroy();
    }
}
