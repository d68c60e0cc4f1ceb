/*
 * Main screen: it wires the header buttons, routes incoming links to the right screen, registers
 * for notifications once permission allows, keeps news data in sync and decides what Back does.
 * onCreate passes the launch intent through onNewIntent, so a first launch and a later relaunch
 * follow the same link path. That path ends either in a child activity started for a result or on
 * the home screen. Child activities started with request codes 1001 and 1002 report back in
 * onActivityResult, where RESULT_OK closes this activity and any other result returns home. Drawer
 * selection is inherited from BaseSlideMenuActivity, with item order used as the menu index.
 */
package com.calrobex.freshnews.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.Utils;
import com.calrobex.freshnews.activity.fragment.NewsFragment;
import com.calrobex.freshnews.activity.fragment.WebViewFragment;
import com.calrobex.freshnews.service.AppStaticClass;
import com.calrobex.freshnews.service.Constants;
import com.calrobex.freshnews.service.MenuService;
import com.calrobex.freshnews.service.NewsService;
import com.calrobex.freshnews.service.ad.AdsItem;
import com.calrobex.freshnews.service.common.RequestListener;
import com.calrobex.freshnews.service.model.EMenu;
import com.calrobex.freshnews.service.util.AdUtil;
import com.lma.module.android.library.core.feature.appicon.badge.ShortcutBadger;
import com.lma.module.android.library.core.logger.Logger;

import java.sql.SQLException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseSlideMenuActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    private ImageButton shareButton;
    private Button homeButton;
    private LinearLayout homeHeaderActionView;
    private TextView headerTitleView;

    private Button allNewsButton;

    private ImageButton headerBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called directly so the launch intent gets the same view lookup and link routing as
        // intents delivered later.
        onNewIntent(getIntent());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33, Back goes to handleBackPressed through this callback, and onBackPressed
            // returns early.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::handleBackPressed);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Notification permission is a runtime permission only from API 33, so below that
            // level registration runs at once. Request code 10001 is matched in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                registerNotificationService();
            } else {
                // Request permission
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10001);
            }
        } else {
            registerNotificationService();
        }


        try {
            // Any exception from the menu sync is swallowed, so startup continues.
            MenuService.sync(getBaseContext());
        } catch (Exception ex) {

        }
    }

    private void registerNotificationService() {
        Utils.checkToken(getBaseContext());
        Utils.registerReceiverService(this);
    }

    // Handle user response to the permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Registers only when the first result is a grant. A denial, or an empty result from a
        // cancelled request, leaves notifications unregistered.
        if (requestCode == 10001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerNotificationService();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that handleAppLink, which reads getIntent(), sees this intent and not the
        // launch one.
        setIntent(intent);

        headerTitleView = findViewById(R.id.headerTitle);
        homeHeaderActionView = findViewById(R.id.homeHeaderActionView);
        allNewsButton = findViewById(R.id.allNewsButton);
        Button plusNewsButton = findViewById(R.id.plusNewsButton);
        allNewsButton.setOnClickListener(this);
        plusNewsButton.setOnClickListener(this);

        // A url extra takes priority over the intent's data URI.
        String appLinkData = intent.getStringExtra("url");
        if (appLinkData == null && intent.getData() != null) {
            appLinkData = intent.getData().toString();
        }
        // A link to that page first opens the home screen and then starts the page intent built by
        // openFacebookIntent.
        if (appLinkData != null && appLinkData.contains("://facebook.com/freshnewsasia")) {
            goToHomeScreen(this);
            Intent appIntent = com.calrobex.freshnews.service.util.Utils.openFacebookIntent(this, Constants.FACEBOOK_FN_PAGE_ID, "freshnewsasia");
            startActivity(appIntent);
        } else {
            handleAppLink(appLinkData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 || requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            } else {
                goToHomeScreen(this);
            }
        }
    }

    /**
     * Turns a link into a target URL and a screen. Example: a view intent for a page with a path
     * on a plus subdomain passes isHostOf for the site domain, is not one of the exact plus root
     * links, and so still contains "//plus."; it opens PlusNewsActivity with the same URL but with
     * the plus. host prefix changed to m. A view intent whose host matches no rule opens
     * AllNewsActivity on the default address. A non-view intent, or one with no host, goes home.
     */
    private void handleAppLink(String url) {
        String action = null;
        Uri data = null;
        // onNewIntent makes getIntent() the latest intent. When url is null, action and data come
        // from it.
        Intent intent = getIntent();
        action = intent.getAction();
        // An explicit url is always treated as a view action, whatever action the intent carried.
        if (url != null) {
            action = Intent.ACTION_VIEW;
            data = Uri.parse(url);
        } else {
            data = intent.getData();
        }

        String allNewsTitle = "FRESH NEWS";
        String plusNewsTitle = "FRESH NEWS PLUS";
        if (Intent.ACTION_VIEW.equals(action) && data != null && data.getHost() != null) {
            // Map the link to the URL and screen to open
            String allNewsUrl = null;
            // App link form: everything after target_url= in the query is the target. It is
            // accepted only for http or https on one of the app's hosts; a rejected target leaves
            // allNewsUrl null and falls through to the default page.
            if (data.getScheme() != null && data.getScheme().equals("fn-applink")
                    && data.getQuery() != null && data.getQuery().startsWith("target_url=")) {
                String targetUrl = data.getQuery().replace("target_url=", "");
                Uri target = Uri.parse(targetUrl);
                if (("http".equalsIgnoreCase(target.getScheme()) || "https".equalsIgnoreCase(target.getScheme()))
                        && isAppHost(target.getHost())) {
                    allNewsUrl = targetUrl;
                }
            } else if (data.getHost().contains("radio.site.example") || data.getHost().contains("radio.portal.example")) {
                goToRadioScreen(this);
                return;
            } else if (isHostOf(data.getHost(), "site.example") || isHostOf(data.getHost(), "portal.example")) {
                allNewsUrl = data.toString();
                // Only these exact root links, with or without a trailing slash, are rewritten to
                // the plus page on the mobile host and get the plus title. Deeper plus links are
                // handled below instead.
                if (allNewsUrl.equals("http://plus.site.example")
                        || allNewsUrl.equals("https://plus.site.example")
                        || allNewsUrl.equals("http://plus.site.example/")
                        || allNewsUrl.equals("https://plus.site.example/")
                        || allNewsUrl.equals("http://plus.portala.example")
                        || allNewsUrl.equals("https://plus.portala.example")
                        || allNewsUrl.equals("http://plus.portala.example/")
                        || allNewsUrl.equals("https://plus.portala.example/")) {
                    allNewsUrl = "https://m.site.example/freshnewsplus";
                    allNewsTitle = plusNewsTitle;
                }
            } else if (isHostOf(data.getHost(), "lnk.example")) {
                allNewsUrl = data.toString();
            }
            Intent appIntent = null;
            // Any target still on a plus. host goes to PlusNewsActivity with plus. swapped for m.,
            // and its title extra is always the plus title.
            if (allNewsUrl != null && allNewsUrl.contains("//plus.")) {
                appIntent = new Intent(this, PlusNewsActivity.class);
                allNewsUrl = allNewsUrl.replace("//plus.", "//m.");
                appIntent.putExtra("headerTitle", plusNewsTitle);
            } else {
                if (allNewsUrl == null) {
                    allNewsUrl = "https://m.site.example/";
                }
                appIntent = new Intent(this, AllNewsActivity.class);
                appIntent.putExtra("headerTitle", allNewsTitle);
            }
            appIntent.putExtra("appLinkData", allNewsUrl);
            // Request code 1001 makes onActivityResult close this activity or go home when the
            // child returns.
            startActivityForResult(appIntent, 1001);
        } else {
            goToHomeScreen(this);
        }
    }

    /**
     * Matches the domain itself or any subdomain, comparing the host case-insensitively. For
     * example, news.site.example matches site.example, but mysite.example does not because a dot
     * must come before the domain; null never matches.
     */
    private static boolean isHostOf(String host, String domain) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    private static boolean isAppHost(String host) {
        return isHostOf(host, "site.example") || isHostOf(host, "portal.example") || isHostOf(host, "lnk.example");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed on pause and added again in onResume, so it is active only while
        // this screen is in the foreground.
        Utils.removeFireStoreListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.registerFireStoreListener(this);
        ShortcutBadger.clear(MainActivity.this);
        try {
            // getPackageInfo throws when the package is not installed, which sets the flag to 0; 1
            // means the package is installed.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            AppStaticClass.getInstance().canOpenFBApp = 1;
        } catch (Exception e) {
            AppStaticClass.getInstance().canOpenFBApp = 0;
        }
    }

    /**
     * Called from onContentChanged. An impression is reported as soon as the banner is set, and
     * clicks go through the item's click URL.
     */
    public void updateBanner() {
        final AdsItem adsItem = AdUtil.getHomeScreenAdTop();

        headerBanner = findViewById(R.id.headerBanner);
        headerBanner.setImageDrawable(adsItem.getDrawable());
        headerBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdUtil.adsClick(MainActivity.this, adsItem.getClickURL());
            }
        });
        AdUtil.adsImpression(adsItem.getImpressionURL());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after super, which has already found mNavView and built the menu that the listener
        // below relies on.
        onSync();
        updateBanner();
        homeButton = findViewById(R.id.homeButton);
        shareButton = findViewById(R.id.shareButton);

        mNavView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Item order is the menus index set in buildMenu.
                MainActivity.this.selectMenu(item.getOrder(), MainActivity.this);
                return true;
            }
        });
    }

    public void setHeaderTitle(String title) {
        // The home title swaps the plain title for the home action view. Any other title hides
        // that view as INVISIBLE, which keeps its layout space.
        if (title.equals(getString(EMenu.FN_KH.getTitleId()))) {
            homeHeaderActionView.setVisibility(View.VISIBLE);
            headerTitleView.setVisibility(View.GONE);
        } else {
            homeHeaderActionView.setVisibility(View.INVISIBLE);
            headerTitleView.setVisibility(View.VISIBLE);
            headerTitleView.setText(title);
        }
    }

    /**
     * INVISIBLE keeps the home button's space in the layout, whereas the share button below uses
     * GONE and frees its space.
     */
    public void setShowHomeButton(boolean isShown) {
        if (isShown) {
            this.homeButton.setVisibility(View.VISIBLE);
        } else {
            this.homeButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setShowShareButton(boolean isShown) {
        if (isShown) {
            this.shareButton.setVisibility(View.VISIBLE);
        } else {
            this.shareButton.setVisibility(View.GONE);
        }
    }

    public void setShowHeaderAd(boolean isShown) {
        if (isShown) {
            this.headerBanner.setVisibility(View.VISIBLE);
        } else {
            this.headerBanner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.installButton) {
            String appPackageName = "com.calrobex.freshnewsen";
            String url = String.format("https://play.google.com/store/apps/details?id=%s", appPackageName);
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(Uri.parse(url));
            startActivity(appIntent);
        } else if (view.getId() == R.id.homeButton) {
            // Setting -1 defeats selectMenu's already-selected check, so the current entry's
            // screen is built again. For example, selectedIndex 3 becomes -1, then selectMenu(3)
            // recreates that fragment and sets selectedIndex back to 3.
            int index = getSelectedIndex();
            setSelectedIndex(-1); // reset selected value
            selectMenu(index, MainActivity.this);
        } else if (view.getId() == R.id.shareButton) {
            if (this.shareUrl != null) {
                Intent appIntent = new Intent(android.content.Intent.ACTION_SEND);

                appIntent.setType("text/plain");
                appIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.shareUrl);

                startActivity(Intent.createChooser(appIntent, "Fresh News Share!"));
            }
        } else if (view.getId() == R.id.allNewsButton) {
            Intent appIntent = new Intent(this, AllNewsActivity.class);
            appIntent.putExtra("headerTitle", allNewsButton.getText());
            startActivity(appIntent);
        } else if (view.getId() == R.id.plusNewsButton) {
            goToPlusScreen(this);
        } else {
            // Any other clicked view opens the drawer.
            mDrawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // From API 33 the registered callback handles Back, so this override does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        // The web view gets the first chance to consume Back. Only if it declines does Back go
        // home or leave.
        if (isWebViewScreen() && getWebViewFragment().onBack()) {
            return;
        }
        if (!isHomeScreen()) {
            goToHomeScreen(this);
        } else {
            super.onBackPressed();
        }
    }

    private void handleBackPressed() {
        if (isWebViewScreen()) {
            WebViewFragment webViewFragment = this.getWebViewFragment();
            if (webViewFragment != null && webViewFragment.onBack()) {
                return;
            }
        }
        if (!isHomeScreen()) {
            goToHomeScreen(this);
            return;
        }
        // On API 33 and above the callback intercepts Back, so finish() is called directly instead
        // of the default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * NewsService's constructor can throw SQLException, which is logged and ends this sync
     * attempt.
     */
    private void onSync() {
        NewsService svc;
        try {
            svc = new NewsService(this);
            svc.sync(this, new RequestListener() {
                @Override
                public void onStartRequest() {
                }

                @Override
                public void onFinishRequest() {
                }

                @Override
                public void onErrorRequest(Throwable e) {
                    Logger.e(TAG, e.getMessage());
                }

                @Override
                public void onResponse(JSONObject result) throws JSONException {
                    // Only a response flagged NeedRefresh reloads the news list, and only when
                    // that fragment is on screen. The sound plays whenever the flag is set.
                    if (result.getBoolean("NeedRefresh")) {
                        NewsFragment fragment = getNewsFragment();
                        if (fragment != null) {
                            fragment.initView();
                        }
                        FNApplication app = (FNApplication) getApplication();
                        app.playListUpdatedSound();
                    }
                }
            });
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
