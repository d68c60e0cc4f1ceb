/*
 * Shows search results in a WebView loaded from the search site, with the "search_text" extra
 * URL-encoded as the search word. The WebViewClient reports every loaded resource and ad clicks
 * through AdUtil, and turns article links into NewsDetailActivity launches. The WebChromeClient
 * grows a thin progress view across the display width as the page loads. loadUrl sets the WebView
 * options and clears history and cache before each load.
 */
package com.calrobex.freshnews.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.util.AdUtil;
import com.lma.module.android.library.core.util.DisplayUtils;
import com.lma.module.android.library.ui.activity.BaseActivity;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView headerTitleView;
    private ImageButton backButton;
    private View progressView;
    private WebView webView;


    public SearchActivity() {
        super(R.layout.activity_search, false);
    }

    @Override
    protected void onInit() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
                v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).toPlatformInsets().top, 0, 0);
                return insets;
            });
        }

        this.headerTitleView = this.findViewById(R.id.headerTitle);
        this.backButton = this.findViewById(R.id.backButton);
        this.backButton.setOnClickListener(this);

        // INVISIBLE keeps the share button's space in the header, unlike GONE.
        findViewById(R.id.shartButton).setVisibility(View.INVISIBLE);

        this.webView = this.findViewById(R.id.webView);
        this.progressView = this.findViewById(R.id.progressView);

        WebSettings ws = webView.getSettings();
        // Plain resources on a secure results page are not loaded.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Requests from this WebView carry the default user agent plus an app marker.
        ws.setUserAgentString(ws.getUserAgentString() + " FreshNews/73.0");

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // Every resource URL the page loads is passed to AdUtil before the default
                // handling.
                AdUtil.processCacheImageURL(getBaseContext(), url);
                super.onLoadResource(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // An ad banner URL containing "/click" is reported as an ad click, and the WebView
                // does not navigate.
                if (AdUtil.isBannerActionURL(url) && url.contains("/click")) {
                    AdUtil.adsClick(SearchActivity.this.getBaseContext(), url);
                    return true;
                } else if (url.contains("freshnewsasia.com/index.php/en/") && url.endsWith(".html")) {
                    // For ".../index.php/en/1234-some-title.html" the last segment is
                    // "1234-some-title.html" and parts[0] is "1234", so id 1234 is sent along with
                    // the url.
                    String[] segments = url.split("/");
                    String[] parts = segments[segments.length - 1].split("-");
                    Intent intent = new Intent(SearchActivity.this, NewsDetailActivity.class);
                    // A non-numeric id is left out, so the article screen opens the url.
                    try {
                        intent.putExtra("id", Long.parseLong(parts[0]));
                    } catch (NumberFormatException ignored) {
                    }
                    intent.putExtra("url", url);
                    // Links under "/freshnewsplus/" get the plus header title, and all other
                    // article links get the general one.
                    if (url.contains("/freshnewsplus/")) {
                        intent.putExtra("header_title", "FRESH NEWS PLUS");
                    } else {
                        intent.putExtra("header_title", "FRESH NEWS");
                    }
                    startActivity(intent);
                    return true;
                }
                // Any other link loads in this WebView as usual.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {}
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            if (progress < 100) {
                if (progressView.getVisibility() == View.GONE) {
                    progressView.setVisibility(View.VISIBLE);
                }

                // Width is split into whole-pixel steps: a 1080 px display gives 10 px per
                // percent, so 50% draws 500 px. The integer division can leave the bar a few
                // pixels short before 100.
                int onePercentPixel = DisplayUtils.getDisplayWidth(SearchActivity.this) / 100;
                progressView.getLayoutParams().width = onePercentPixel * progress;
                progressView.requestLayout();
            } else {
                // At 100 the bar fills the whole width and is hidden 100 ms later, so the full bar
                // shows briefly.
                progressView.getLayoutParams().width = DisplayUtils.getDisplayWidth(SearchActivity.this);
                progressView.requestLayout();
                progressView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressView.setVisibility(View.GONE);
                    }
                }, 100);
            }
            }
        });

        // Without this extra nothing is loaded.
        if (getIntent().getStringExtra("search_text") != null) {
            this.loadUrl("https://search.freshnewsasia.com/mobile?" +
            "task=search&searchword=" + Uri.encode(getIntent().getStringExtra("search_text")));
        }
    }

    @Override
    protected void onAssignValues() {
        this.headerTitleView.setText("Search");
        // The progress view starts at zero width before any progress arrives.
        this.progressView.getLayoutParams().width = 0;
    }

    public void loadUrl(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Each load starts with no back history and with the cache emptied, disk files included.
        webView.clearHistory();
        webView.clearCache(true);

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
          // Go back.
          this.finish();
        }
    }

}
