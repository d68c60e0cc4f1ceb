/*
 * Shows a site page or an incoming app link in a WebView, with a header, a width-based progress
 * bar, and back, share and home buttons. In onInit, an app link extra is first normalised to the
 * mobile host. Short or long links with a real path then go through a NewsService cache lookup,
 * which either loads cached HTML or falls back to loading the URL. Without an app link, the
 * configured site link is loaded. onPageFinished records the share URL and decides whether the
 * back button is shown; the click handler uses the same fields to go back, share or finish with a
 * result code.
 */
package com.calrobex.freshnews.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.service.NewsService;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.util.AdUtil;
import com.lma.module.android.library.core.util.DisplayUtils;
import com.lma.module.android.library.ui.activity.BaseActivity;

import java.net.URI;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllNewsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AllNewsActivity";

    private TextView headerTitleView;
    private Button home2Button;
    private ImageButton backButton, shareButton;
    private WebView webView;
    private View progressView;
    private String headerTitle, shareUrl, appLink;
    /**
     * Home page used when no "url" extra is given; the back button also returns here after leaving
     * an app link.
     */
    private String websiteLink = "https://m.site.example/";
    /**
     * isFromPlus makes back finish the activity; isAppLink decides whether the home button
     * finishes with RESULT_OK.
     */
    private boolean isFromPlus, isAppLink;

    public AllNewsActivity() {
        super(R.layout.activity_all_news, false);
    }

    @Override
    protected void onInit() {
        /* Modify view for edge to edge */

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above the content draws behind the system bars, so the listener
            // pads the main view's top by the status bar height.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, windowInsets) -> {
                Insets statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                // Apply padding or margin to account for the height of the status bar
                v.setPadding(0, statusBarInsets.toPlatformInsets().top, 0, 0);
                return windowInsets;
            });
        }

        headerTitleView = findViewById(R.id.headerTitle);
        home2Button = findViewById(R.id.home2Button);
        shareButton = findViewById(R.id.shareButton);
        backButton = findViewById(R.id.backButton);

        if(getIntent().getStringExtra("url") != null) {
            websiteLink = getIntent().getStringExtra("url");
        }

        webView = findViewById(R.id.webView);
        progressView = findViewById(R.id.progressView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Adds a fixed app marker to the WebView's default user agent for every request.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " newsreader/73.0");

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                // Only banner action URLs that also contain "/click" are handed to AdUtil.
                // Returning true stops the WebView from navigating there itself; every other URL
                // gets the default handling.
                if (AdUtil.isBannerActionURL(url) && url.contains("/click")) {
                    AdUtil.adsClick(getBaseContext(), url);

                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Every resource the page loads, not just the main document, is passed to AdUtil
                // before the default handling.
                AdUtil.processCacheImageURL(getBaseContext(), url);

                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The share button sends the last fully loaded URL, not the one first requested.
                shareUrl = url;

                // Back is shown when there is history and the page is not the home link, or at any
                // time while an app link is still set. Example: after loadUrl clears history, the
                // home page finishes with canGoBack false and no app link, so back is hidden.
                if ((webView.canGoBack() && !url.equals(websiteLink)) || appLink != null) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    if (progressView.getVisibility() == View.GONE) {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    // The width step uses integer division. Example: on a 1080 px display the step
                    // is 10, so 45% gives 450 px and 99% gives 990 px. At 100 the bar is set to
                    // the full width and hidden 100 ms later.
                    int oneProgress = DisplayUtils.getDisplayWidth(AllNewsActivity.this) / 100;
                    progressView.getLayoutParams().width = (oneProgress * newProgress);
                    progressView.requestLayout();
                } else {
                    progressView.getLayoutParams().width = DisplayUtils.getDisplayWidth(AllNewsActivity.this);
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

        isFromPlus = getIntent().getBooleanExtra("isFromPlus", false);

        if (getIntent().hasExtra("appLinkData")) {
            home2Button.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            isAppLink = true;

            appLink = getIntent().getStringExtra("appLinkData");

            URI appLinkURI = URI.create(appLink);

            if (List.of("site.example","www.site.example","plus.site.example","m.site.example",
                        "portal.example","www.portal.example","plus.portal.example", "m.portal.example")
                .contains(appLinkURI.getHost())) {
                appLink = appLink.replace(appLinkURI.getHost() + "/", "m.site.example/");
                appLinkURI = URI.create(appLink);
            }

            // Short links with a non-root path are looked up in the news cache. Cached HTML is
            // shown directly, and an error or SQLException falls back to loading the link in the
            // WebView.
            if (appLinkURI.getHost().equals("lnk.example") && !List.of("/", "").contains(appLinkURI.getPath())) {
                try {
                    new NewsService(this).checkFNCacheWithShortLink(this, appLink,
                            new RequestListener() {
                                @Override
                                public void onErrorRequest(Throwable throwable) {
                                    loadUrl(appLink);
                                }

                                @Override
                                public void onResponse(JSONObject response) throws JSONException {
                                    String content = response.getString("content");
                                    loadHtmlContent(content);
                                }
                            });
                } catch (SQLException e) {
                    loadUrl(appLink);
                }
            } else if (appLinkURI.getHost().equals("m.site.example") && !List.of("/", "").contains(appLinkURI.getPath())) {
                try {
                    new NewsService(this).checkFNCacheWithLongLink(this, appLink,
                            new RequestListener() {
                                @Override
                                public void onErrorRequest(Throwable throwable) {
                                    loadUrl(appLink);
                                }

                                @Override
                                public void onResponse(JSONObject response) throws JSONException {
                                    if (response != null) {
                                        String content = response.getString("content");
                                        loadHtmlContent(content);
                                    } else {
                                        loadUrl(appLink);
                                    }
                                }
                            });
                } catch (SQLException | JSONException e) {
                    loadUrl(appLink);
                }
            } else {
                loadUrl(appLink);
            }

            ((Button)findViewById(R.id.homeButton)).setText(R.string.done);
        } else {
            home2Button.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            isAppLink = false;

            loadUrl(websiteLink);
        }

        // The ad container is hidden in both modes.
        findViewById(R.id.adContainerView).setVisibility(View.GONE);
    }

    @Override
    protected void onAssignValues() {
        headerTitle = getIntent().getStringExtra("headerTitle");
        headerTitleView.setText(headerTitle);
        // Starts the progress bar at zero width before the first onProgressChanged call grows it.
        progressView.getLayoutParams().width = 0;
    }

    /**
     * Swaps image URLs through AdUtil first, then loads the HTML with the app's asset folder as
     * the base URL. Unlike loadUrl, it clears neither history nor cache.
     */
    public void loadHtmlContent(String content) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);

        content = AdUtil.exchangeImageURL(this, content);

        webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
    }

    /**
     * Clearing history before loading means canGoBack is false once this page finishes, which
     * hides the back button for a fresh load.
     */
    public void loadUrl(String link) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl(link);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.homeButton) {
            if (isAppLink) {
                setResult(RESULT_OK);
            }

            finish();
        }

        if (v.getId() == R.id.home2Button) {
            setResult(2);
            finish();
        } else if (v.getId() == R.id.backButton) {
            if (isFromPlus) {
                finish();
            } else {
                if (appLink != null) {
                    appLink = null;
                    headerTitleView.setText(headerTitle);
                    loadUrl(websiteLink);
                } else {
                    webView.goBack();
                }

                v.setVisibility(View.INVISIBLE);
            }
        } else if (v.getId() == R.id.shareButton) {
            if (shareUrl != null) {
                if(shareUrl.equals("https://m.site.example/premium")) {
                    shareUrl = "https://plus.site.example";
                } else if(shareUrl.contains("premium")) {
                    shareUrl = shareUrl.replace("//m.", "//plus.");
                } else {
                    shareUrl = shareUrl.replace("//m.", "//");
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(Intent.createChooser(intent, "Share article!"));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops any load in progress before the activity's own teardown runs.
        webView.stopLoading();

        super.onDestroy();
    }
}
