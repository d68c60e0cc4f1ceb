/*
 * Shared drawer logic for the main screen: it fills the navigation menu from the menu array, runs
 * a search from the drawer header, and turns a chosen entry into either a fragment swapped into
 * the frame container or an intent that leaves the screen. Each drawer item's order equals its
 * position in the array, so a selection maps straight back to an entry, and selectedIndex records
 * which entry's fragment is on screen. Screen switches also reconfigure the header of the
 * MainActivity passed in: ad banner, home and share buttons, and title. The drawer is closed after
 * every selection.
 */
package com.calrobex.freshnews.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.activity.fragment.BaseFragment;
import com.calrobex.freshnews.activity.fragment.LiveTVFragment;
import com.calrobex.freshnews.activity.fragment.NewsFragment;
import com.calrobex.freshnews.activity.fragment.PlusFragment;
import com.calrobex.freshnews.activity.fragment.RadioFragment;
import com.calrobex.freshnews.activity.fragment.SettingFragment;
import com.calrobex.freshnews.activity.fragment.WebViewFragment;
import com.calrobex.freshnews.service.Constants;
import com.calrobex.freshnews.service.model.EMenu;
import com.calrobex.freshnews.service.util.Utils;
import com.lma.module.android.library.core.util.DialogUtils;
import com.lma.module.android.library.ui.activity.BaseActivity;

public class BaseSlideMenuActivity extends BaseActivity {

    protected NavigationView mNavView;
    private EditText searchInput;
    protected DrawerLayout mDrawer;

    /**
     * Source of menu order: an entry's position here is the order given to its drawer item, and it
     * is the index used by selectMenu(int) and stored in selectedIndex.
     */
    private EMenu[] menus = Constants.MENUS;

    /**
     * Index into menus of the entry whose fragment is shown. It is null until the first screen
     * switch, and isHomeScreen treats null as home. The home button sets it to -1 so the same
     * entry can be opened again.
     */
    private Integer selectedIndex;

    /**
     * Text sent by the share button. Only the plus, live TV and knowledge entries set it, and the
     * share button is shown only while it is non-null.
     */
    protected String shareUrl = null;

    public BaseSlideMenuActivity() {
        super(R.layout.activity_main, true);
    }

    /**
     * Runs once the content view is attached, so the drawer views can be looked up here.
     * Subclasses call super first so that mNavView exists before they use it.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mNavView = findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon's own colours instead of tinting them.
        mNavView.setItemIconTintList(null);
        // The search box sits in the navigation header rather than the main layout, so it is found
        // through header view 0.
        searchInput = mNavView.getHeaderView(0).findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME actions from the soft keyboard arrive without a key event
                if (keyEvent == null
                        ? actionId == EditorInfo.IME_ACTION_SEARCH
                        : keyEvent.getAction() == KeyEvent.ACTION_UP && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    performSearch();
                }
                // Returning true consumes every editor action, including ones that do not start a
                // search, such as the key-down half of Enter.
                return true;
            }
        });
        mDrawer = findViewById(R.id.drawer_layout);

        // The menu is rebuilt from menus on every content change. buildMenu clears it first, so
        // items are not duplicated.
        buildMenu();
    }

    /**
     * Does nothing for empty text. Otherwise it hides the keyboard, closes the drawer and opens
     * SearchActivity with the text as the search_text extra. The text is copied into the intent
     * before the box is cleared; in the other order the query would be empty.
     */
    private void performSearch() {
        if (!searchInput.getText().toString().isEmpty()) {
            searchInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("search_text", searchInput.getText().toString());
            mDrawer.closeDrawer(GravityCompat.START);
            searchInput.setText("");
            startActivity(intent);
        }
    }

    @Override
    protected void onInit() {

    }

    private void buildMenu() {
        Menu menu = mNavView.getMenu();
        menu.clear();

        int index = 0;
        for (EMenu m : menus) {
            // Every item gets id 0, so items can only be told apart by order. The order is the
            // array index, which MainActivity's drawer listener reads back with getOrder().
            MenuItem item = menu.add(0, 0, index, getString(m.getTitleId()));
            item.setVisible(true);
            item.setIcon(m.getIconId());
            index++;
        }
    }

    @Override
    protected void onAssignValues() {

    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Opens PlusNewsActivity with request code 1002, whose result MainActivity.onActivityResult
     * handles.
     */
    public void goToPlusScreen(MainActivity activity) {
        Intent plusIntent = new Intent(this, PlusNewsActivity.class);
        startActivityForResult(plusIntent, 1002);
    }

    /**
     * Returns to the news list directly, without going through selectMenu. It sets selectedIndex
     * to 0 so isHomeScreen becomes true, shows the header ad and home title, and hides the home
     * and share buttons.
     */
    public void goToHomeScreen(MainActivity activity) {
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, new NewsFragment())
                .commit();
        setSelectedIndex(0);
        activity.setShowHeaderAd(true);
        activity.setShowHomeButton(false);
        activity.setShowShareButton(false);
        activity.setHeaderTitle(getString(R.string.menu_fn_kh));
    }

    /**
     * Looks up the radio entry by enum name, so the radio screen opens at whatever position it
     * holds in menus.
     */
    public void goToRadioScreen(MainActivity activity) {
        for (int index = 0; index < menus.length; index++) {
            if (menus[index].name().equals(EMenu.FN_RADIO.name())) {
                selectMenu(index, activity);
            }
        }
    }

    /**
     * Null counts as home because nothing has been selected yet at startup.
     */
    public boolean isHomeScreen() {
        return this.selectedIndex == null || this.selectedIndex == 0;
    }

    public boolean isWebViewScreen() {
        return this.getWebViewFragment() != null;
    }

    /**
     * Reads whatever fragment is in frame_container. It returns null when that fragment is of
     * another type or when there is none; getNewsFragment below works the same way.
     */
    public WebViewFragment getWebViewFragment() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        if (fragment instanceof WebViewFragment) {
            return (WebViewFragment) fragment;
        }
        return null;
    }

    public NewsFragment getNewsFragment() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        if (fragment instanceof NewsFragment) {
            return (NewsFragment) fragment;
        }
        return null;
    }

    /**
     * Entries are matched by title resource id. If none matches, nothing happens and the drawer
     * stays as it is.
     */
    public void selectMenu(EMenu menu, MainActivity activity) {
        int index = 0;
        for (; index < menus.length; index++) {
            if (menus[index].getTitleId() == menu.getTitleId()) {
                break;
            }
        }
        if (index >= menus.length) {
            return;
        }
        selectMenu(index, activity);
    }

    /**
     * All work is skipped when the entry is already selected, but the drawer is still closed at
     * the end. Cases that build a fragment record the index and update the header. Cases that only
     * build an intent leave selectedIndex unchanged, so the current screen stays marked. Example:
     * with selectedIndex 2, selectMenu(2) only closes the drawer; after the home button sets -1,
     * selectMenu(2) rebuilds that screen.
     */
    public void selectMenu(int index, MainActivity activity) {
        if (selectedIndex == null || selectedIndex != index) {
            Fragment fragment = null;
            EMenu menu = menus[index];
            Intent appIntent = null;
            boolean isShowHomeButton = false;
            boolean isShowShareButton = true;
            switch (menu.getTitleId()) {
                case R.string.menu_fn_kh:
                    // The home case does its own fragment swap and header setup, so fragment stays
                    // null and the shared block below is skipped.
                    goToHomeScreen(activity);
                    break;
                case R.string.menu_fn_en:
                    // If the separate app opens, the drawer is closed here and the method returns
                    // before the posted close below. Otherwise the same content loads in a web
                    // view.
                    boolean isOpenedApp = FNApplication.openApp(this, "com.calrobex.freshnewsen");
                    if (isOpenedApp) {
                        mDrawer.closeDrawer(GravityCompat.START);
                        return;
                    } else {
                        fragment = new WebViewFragment();
                        ((WebViewFragment) fragment).setUrl("https://m.en.newsportal.example/");
                    }
                    break;
                case R.string.menu_cambodia_news:
                    fragment = new WebViewFragment();
                    ((WebViewFragment) fragment).setUrl("https://m.freshnewsasia.com/localnews");
                    isShowHomeButton = true;
                    ((WebViewFragment) fragment).setShowAdBanner(true);
                    ((WebViewFragment) fragment).setAdBannerId(getString(R.string.daily_news_banner_ad_unit_id));
                    break;
                case R.string.menu_world_news:
                    fragment = new WebViewFragment();
                    ((WebViewFragment) fragment).setUrl("https://m.freshnewsasia.com/internationalnews");
                    ((WebViewFragment) fragment).setShowAdBanner(true);
                    ((WebViewFragment) fragment).setAdBannerId(getString(R.string.daily_news_banner_ad_unit_id));
                    isShowHomeButton = true;
                    break;
                case R.string.menu_top_news:
                    fragment = new WebViewFragment();
                    ((WebViewFragment) fragment).setUrl("https://topnews.freshnewsasia.com");
                    ((WebViewFragment) fragment).setShowAdBanner(true);
                    ((WebViewFragment) fragment).setAdBannerId(getString(R.string.daily_news_banner_ad_unit_id));
                    isShowHomeButton = true;
                    break;
                case R.string.menu_fresh_news_tv:
                    appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pg/freshnewstvonline/videos/"));
                    break;
                case R.string.menu_youtube:
                    appIntent = Utils.openYoutubeIntent(BaseSlideMenuActivity.this);
                    break;
                case R.string.menu_telegram:
                    appIntent = Utils.openTelegramIntent(this, "http://t.me/freshnewsasia");
                    // When no intent comes back, an information dialog is shown and nothing is
                    // started.
                    if (appIntent == null) {
                        DialogUtils.createInfoDialog(BaseSlideMenuActivity.this, "\u179f\u17bc\u1798\u178a\u17c6\u17a1\u17be\u1784\u1780\u1798\u17d2\u1798\u179c\u17b7\u1792\u17b8 Telegram \u178a\u17be\u1798\u17d2\u1794\u17b8\u1787\u1787\u17c2\u1780\u1795\u17d2\u1791\u17b6\u179b\u17cb\u1787\u17b6\u1798\u17bd\u1799 Fresh News\u17d4").show();
                    }
                    break;
                case R.string.menu_facebook:
                    appIntent = Utils.openFacebookIntent(this, Constants.FACEBOOK_FN_PAGE_ID, "freshnewsasia");
                    break;
                case R.string.menu_fn_plus:
                    fragment = new PlusFragment();
                    shareUrl = "https://plus.freshnewsasia.com";
                    break;
                case R.string.menu_fn_radio:
                    fragment = new RadioFragment();
                    break;
                case R.string.menu_live_tv:
                    fragment = new LiveTVFragment();
                    shareUrl = "http://freshnewsasia.tv";
                    break;
                case R.string.menu_knowledge:
                    fragment = new PlusFragment();
                    ((PlusFragment)fragment).setKnowledge(true);
                    shareUrl = "https://plus.freshnewsasia.com/knowledge";
                    break;
                case R.string.menu_setting_contact:
                    fragment = new SettingFragment();
                    break;
            }

            if (fragment != null) {
                // selectedIndex changes only when a fragment is shown.
                this.selectedIndex = index;
                ((BaseFragment) fragment).setSelectedShortcutMenu(index);
                if (fragment instanceof WebViewFragment) {
                    // Web view screens are told to show the shortcut menu through their arguments.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowShortcutMenu", true);
                    fragment.setArguments(bundle);
                }

                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .commit();
                // Any screen chosen here hides the header ad; only goToHomeScreen shows it again.
                activity.setShowHeaderAd(false);
                activity.setShowHomeButton(isShowHomeButton);
                activity.setShowShareButton(shareUrl != null && isShowShareButton);
                activity.setHeaderTitle(getString(menu.getTitleId()));
            }

            // An external intent is started after the fragment block. In the cases above, each
            // entry sets either a fragment or an intent.
            if (appIntent != null) {
                startActivity(appIntent);
            }
        }

        // The close is posted to the current thread's message queue, so it runs after the current
        // selection handling has finished rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
    }
}
