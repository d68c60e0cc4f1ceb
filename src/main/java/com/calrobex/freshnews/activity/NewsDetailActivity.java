/*
 * Shows one news article in a web view fragment, picked by an "id" extra looked up through
 * NewsService or, failing that, by a "url" extra. onInit wires the views and resolves news and
 * url, and onAssignValues relies on those fields. It logs the screen and shows the top
 * detail-screen ad. It then either asks checkFNCache for the article's HTML, falling back to the
 * external link on error, or loads the bare url, closing the screen when there is none. The share
 * button sends url with the mobile host swapped for the main one.
 */
package com.calrobex.freshnews.activity;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.Utils;
import com.calrobex.freshnews.activity.fragment.WebViewFragment;
import com.calrobex.freshnews.service.NewsService;
import com.calrobex.freshnews.service.ad.AdsItem;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.model.News;
import com.calrobex.freshnews.service.util.AdUtil;
import com.lma.module.android.library.ui.activity.BaseActivity;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = NewsDetailActivity.class.getSimpleName();

    private NewsService service;
    private News news;
    private String url;

    private ProgressBar progressBar;
    private WebViewFragment webViewFragment;
    private ImageButton imgAds;

    public NewsDetailActivity() {
        super(R.layout.activity_news_detail);
    }

    @Override
    protected void onInit() {

        // From API 29 the layout draws behind the system bars, so the listener pads the root
        // view's top by the status bar height to keep the header below it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
                v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).toPlatformInsets().top, 0, 0);
                return insets;
            });
        }

        imgAds = findViewById(R.id.imgAds);

        this.progressBar = this.findViewById(R.id.progressBar);
        // The bar stays hidden until checkFNCache starts a request, and is brought to the front so
        // the web content does not cover it.
        this.progressBar.setVisibility(View.GONE);
        this.progressBar.bringToFront();

        this.webViewFragment = (WebViewFragment) this.getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        this.webViewFragment.setAllowZoom();

        if(getIntent().hasExtra("header_title")) {
            ((TextView)findViewById(R.id.headerTitle)).setText(getIntent().getStringExtra("header_title"));
        }

        try {
            service = new NewsService(this);
            // Without an "id" extra the lookup uses -1. When no article comes back, url is taken
            // from the "url" extra instead, and stays null if neither extra is present.
            news = service.get(getIntent().getLongExtra("id", -1L));
            if (news != null) {
                url = news.getExternalLink();
            } else if (getIntent().hasExtra("url")) {
                url = getIntent().getStringExtra("url");
            }
        } catch (SQLException e) {
            // A database failure is only logged, and news and url keep what they held, so
            // onAssignValues takes the url branch or closes the screen.
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onAssignValues() {

        Utils.googleLogScreen("Fresh News - Android [News Detail Screen]", this.getClass().getSimpleName(), this.getBaseContext());

        // The impression is reported each time values are assigned, whether or not the banner ends
        // up visible.
        AdsItem adsItem = AdUtil.getDetailScreenAdTop();
        imgAds.setImageDrawable(adsItem.getDrawable());
        AdUtil.adsImpression(adsItem.getImpressionURL());

        if (news != null) {
            TextView tvTitle = this.findViewById(R.id.headerTitle);
            // Category 2 shows the header title in place of the ad banner, and every other
            // category shows the banner and hides the title.
            if (news.getCategoryId().equals(2)) {
                tvTitle.setVisibility(View.VISIBLE);
                imgAds.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.GONE);
                imgAds.setVisibility(View.VISIBLE);
            }

            // The article's "content" HTML is rendered when the request answers. On error the
            // external link loads instead, and the progress bar is shown from start to finish.
            service.checkFNCache(this, news, new RequestListener() {

                @Override
                public void onStartRequest() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onErrorRequest(Throwable t) {
                    webViewFragment.loadUrl(url);
                }

                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    webViewFragment.loadHtmlContent(response.getString("content"));
                }

                @Override
                public void onFinishRequest() {
                    progressBar.setVisibility(View.GONE);
                }

            });
        } else {
            if (url != null && !url.isEmpty()) {
                this.webViewFragment.loadUrl(url);
            } else {
                // Neither a stored article nor a non-empty url was found, so there is nothing to
                // show.
                this.finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
            // Go back.
            this.finish();
        } else if (view.getId() == R.id.shartButton) {
            // Share
            String shareURL = url.replace("http://m.freshnewsasia.com", "http://freshnewsasia.com");
            shareURL = shareURL.replace("https://m.freshnewsasia.com", "https://freshnewsasia.com");
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareURL);
            startActivity(Intent.createChooser(shareIntent, "Share News!"));
        } else if (view.getId() == R.id.imgAds) {
            // The click is reported with the click URL of the detail-screen top ad as AdUtil
            // returns it at click time.
            AdUtil.adsClick(this, AdUtil.getDetailScreenAdTop().getClickURL());
        }
    }

}
