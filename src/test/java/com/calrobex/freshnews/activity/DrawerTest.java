/*
 * Robolectric tests for the drawer, the shortcut strip, the header buttons, back handling, search
 * and the settings screen of MainActivity. Each test selects entries through the real
 * NavigationView menu, then idles the main looper so posted fragment changes finish. The helpers
 * read the current screen from the frame container. Some tests start a backend from a screen
 * fixture, and tearDown stops it. Entries that hand off to another app are checked through the
 * next started intent's data; entries that show a screen are checked through the fragment class
 * and the header's visibilities.
 */
package com.calrobex.freshnews.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.calrobex.freshnews.FNApplication;
import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.fragment.*;
import com.calrobex.freshnews.service.AppStaticClass;
import com.calrobex.freshnews.service.Constants;
import com.calrobex.freshnews.service.model.EMenu;
import com.calrobex.freshnews.service.util.Utils;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.lma.module.android.library.core.util.PreferencesUtils;
import com.lma.module.android.library.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Built anew in setUp for each test; the font test replaces it after starting its backend so
     * the home list has rows.
     */
    private MainActivity main;

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.stopBackend();
    }

    @Before
    public void setUp() {
        // Robolectric reads the manifest of the aapt output, which lacks the API-33 opt-in.
        ShadowApplication.setEnableOnBackInvokedCallback(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // the notification permission request
    }

    @Test
    public void everyDrawerEntryShowsItsScreenOrOpensItsApp() throws Exception {
        select(EMenu.FN_PLUS);
        assertHeader(EMenu.FN_PLUS, PlusFragment.class, View.INVISIBLE, View.VISIBLE);
        // Kept as the base: Knowledge must extend it with "/knowledge", and live TV must differ
        // from it.
        String plusShare = main.shareUrl;
        assertTrue(Uri.parse(plusShare).getHost().startsWith("plus."));
        select(EMenu.FN_EN);
        assertHeader(EMenu.FN_EN, WebViewFragment.class, View.INVISIBLE, View.VISIBLE);
        // Without the English app installed, the entry shows its web page and an install prompt;
        // once a launcher activity is registered below, the same entry starts that activity
        // instead.
        assertEquals(Constants.URL_FN_EN, loadedUrl());
        assertEquals(View.VISIBLE, view(R.id.installationLayout).getVisibility());
        select(EMenu.FN_CAMBODIA_NEWS);
        assertHeader(EMenu.FN_CAMBODIA_NEWS, WebViewFragment.class, View.VISIBLE, View.VISIBLE);
        assertTrue(loadedUrl().endsWith("/localnews"));
        assertEquals(View.GONE, view(R.id.installationLayout).getVisibility());
        // Only this section gets an ad, placed as the first child of its container.
        assertTrue(((ViewGroup) view(R.id.adContainerView)).getChildAt(0) instanceof AdView);
        select(EMenu.FN_KNOWLEDGE);
        assertHeader(EMenu.FN_KNOWLEDGE, PlusFragment.class, View.INVISIBLE, View.VISIBLE);
        assertEquals(plusShare + "/knowledge", main.shareUrl);

        // Entries that open another app leave the screen as it is.
        assertTrue(opened(EMenu.FN_FACEBOOK).toString().startsWith("https://www.facebook.com/"));
        assertTrue(opened(EMenu.FN_TV).toString().startsWith("https://www.facebook.com/pg/"));
        assertEquals("www.youtube.com", opened(EMenu.FN_YOUBUTE).getHost());
        Uri telegram = opened(EMenu.FN_TELEGRAM);
        assertEquals("t.me", telegram.getHost());
        // None of the four hand-offs replaced the Knowledge screen, which is a PlusFragment.
        assertEquals(PlusFragment.class, screen().getClass());

        select(EMenu.FN_LIVE_TV);
        assertHeader(EMenu.FN_LIVE_TV, LiveTVFragment.class, View.INVISIBLE, View.VISIBLE);
        assertNotEquals(plusShare, main.shareUrl);
        select(EMenu.FN_RADIO);
        assertHeader(EMenu.FN_RADIO, RadioFragment.class, View.INVISIBLE, View.VISIBLE);
        select(EMenu.FN_SETTING_CONTACT);
        assertHeader(EMenu.FN_SETTING_CONTACT, SettingFragment.class, View.INVISIBLE, View.VISIBLE);
        select(EMenu.FN_KH);
        assertTrue(screen() instanceof NewsFragment);
        // The home screen is the reverse of assertHeader: action view and banner shown, title and
        // share button hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeHeaderActionView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.headerTitle).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.headerBanner).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.shareButton).getVisibility());

        // Installed: Facebook and Telegram open in their apps, the English app starts.
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // Once these packages exist, the social and messaging entries switch from web links to
        // their app schemes.
        for (String name : new String[]{"com.facebook.katana", "org.telegram.messenger"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            pm.installPackage(info);
        }
        // A launcher filter is needed so that a launch intent can be resolved for the English
        // package.
        ComponentName english = new ComponentName(Constants.PKG_FN_EN_VERSION, "en.Start");
        pm.addActivityIfNotPresent(english);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(english, launcher);
        assertEquals("fb://page/" + Constants.FACEBOOK_FN_PAGE_ID, opened(EMenu.FN_FACEBOOK).toString());
        // The app-scheme domain reuses the last path segment of the web link seen earlier.
        assertEquals("tg://resolve?domain=" + telegram.getLastPathSegment(), opened(EMenu.FN_TELEGRAM).toString());
        select(EMenu.FN_EN);
        // This advances the clock by 200 ms, so a start that is posted with a delay up to that
        // long has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(english, shadowOf(main).getNextStartedActivity().getComponent());
        assertTrue(screen() instanceof NewsFragment);
    }

    @Test
    public void shortcutStripSelectsTheSameEntries() {
        select(EMenu.FN_CAMBODIA_NEWS);
        ListView strip = (ListView) view(R.id.shortcutMenuListView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The strip marks the current entry with a visible line; the other rows keep it invisible.
        assertEquals(View.VISIBLE, line(strip, EMenu.FN_CAMBODIA_NEWS));
        assertEquals(View.INVISIBLE, line(strip, EMenu.FN_KH));

        // The strip is clicked by the same index as the drawer, so both must list the entries in
        // MENUS order.
        shadowOf(strip).performItemClick(index(EMenu.FN_WORLD_NEWS));
        idle();
        assertTrue(loadedUrl().endsWith("/internationalnews"));
        assertHeader(EMenu.FN_WORLD_NEWS, WebViewFragment.class, View.VISIBLE, View.GONE);
        // The strip is looked up again because the screen, and with it the view, was replaced.
        shadowOf((ListView) view(R.id.shortcutMenuListView)).performItemClick(index(EMenu.FN_KH));
        idle();
        assertTrue(screen() instanceof NewsFragment);
    }

    @Test
    public void homeShareAndBackButtons() {
        select(EMenu.FN_PLUS);
        main.findViewById(R.id.shareButton).performClick();
        // The share chooser wraps the actual share intent in EXTRA_INTENT, and that intent carries
        // the shareUrl as text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.shareUrl, share.getStringExtra(Intent.EXTRA_TEXT));

        // Home rebuilds the current screen.
        select(EMenu.FN_CAMBODIA_NEWS);
        Fragment before = screen();
        main.findViewById(R.id.homeButton).performClick();
        idle();
        // Home on a non-home screen builds a new instance of the same section, which loads its
        // section page again.
        assertNotSame(before, screen());
        assertTrue(loadedUrl().endsWith("/localnews"));

        // Back: a step back in the page history, then home, then out.
        WebView web = (WebView) view(R.id.newsList);
        // Two history entries make back possible in the web view, so the first back is spent
        // there.
        shadowOf(web).pushEntryToHistory(loadedUrl());
        shadowOf(web).pushEntryToHistory(loadedUrl() + "/1-park.html");
        back();
        // One goBack call shows that the screen stayed and only the page moved back.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(screen() instanceof WebViewFragment);
        // With the page history used up, back returns to the home list instead of leaving.
        back();
        assertTrue(screen() instanceof NewsFragment);
        assertFalse(main.isFinishing());
        back();
        // Back on the home list finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchFieldOpensTheSearchPageForTheEncodedText() throws Exception {
        EditText field = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.search_input);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty field starts no search.
        assertNull(shadowOf(main).getNextStartedActivity());
        field.setText("rice & fish");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The field is cleared once a search is sent.
        assertEquals("", field.getText().toString());

        // The backend starts only now, before the search screen is built from the intent.
        TestSupport.startBackend(dataFile());
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("Search", ((TextView) search.findViewById(R.id.headerTitle)).getText().toString());
        WebView web = search.findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The encoded query keeps "&" inside the value: it becomes %26 and the spaces become %20,
        // so "rice & fish" stays one searchword parameter.
        assertEquals("task=search&searchword=rice%20%26%20fish", page.getEncodedQuery());

        // An article link sits on the site host, which is the search host without its "search."
        // prefix.
        String article = "https://" + page.getHost().replaceFirst("^search\\.", "") + "/index.php/en/news/123-park.html";
        assertTrue(clicked(web, article));
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The expected id 123 is the number that leads the page name "123-park.html".
        assertEquals(123L, detail.getLongExtra("id", -1));
        assertEquals(article, detail.getStringExtra("url"));
        assertFalse(detail.getStringExtra("header_title").isEmpty());
        assertTrue(clicked(web, "http://tools.mediagroup.example/banner/ad7/click"));
        // The ad link's target comes back asynchronously, so the test waits for a started activity
        // before reading it.
        TestSupport.await(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals("https://shop.example/offer", shadowOf(search).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionContactsDeviceIdAndAbout() throws Exception {
        select(EMenu.FN_SETTING_CONTACT);
        // The version text is fn_version filled with "1.0", the version name of the app under
        // test.
        assertEquals(main.getString(R.string.fn_version, "1.0"), button(R.id.btnAbout).getText().toString());
        assertEquals("mailto:support@app.example", click(R.id.btnEmail).getDataString());
        assertEquals("tel:0100000000", click(R.id.btnContact).getDataString());
        String deviceId = AppStaticClass.getInstance().getDeviceUniqueId(main);
        assertEquals(deviceId, button(R.id.btnUniqueID).getText().toString());
        button(R.id.btnUniqueID).performClick();
        // Clicking the id button copies the same text it shows.
        assertEquals(deviceId, clipboard());

        assertEquals("https://news-portal.example/about", about());
        // Without an active network, the about dialog loads the bundled error page.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/error_page.html", about());
        // Opening the asset shows that the error page exists; a missing asset would throw here.
        main.getAssets().open("error_page.html").close();
    }

    @Test
    public void refreshTokenShowsThePushServersReply() throws Exception {
        select(EMenu.FN_SETTING_CONTACT);
        button(R.id.btnRefreshToken).performClick();
        // With no stored token, only a toast appears and nothing is sent.
        assertEquals("Token not found.", ShadowToast.getTextOfLatestToast());

        PreferencesUtils.getInstance().putString(Constants.SHARE_PREFERENCE_GCM_TOKEN, "token-42");
        TestSupport.startBackend(dataFile());
        button(R.id.btnRefreshToken).performClick();
        // The wait skips the progress dialog and stops at the alert that carries the server's
        // reply.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("Token is not registered.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The token is also copied to the clipboard.
        assertEquals("token-42", clipboard());
    }

    @Test
    public void fontSizeIsSavedRestoredAndSizesTheNewsRows() throws Exception {
        TestSupport.startBackend(dataFile());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> rowTextSize() > 0);
        // Without a stored choice, rows use 15 sp.
        assertEquals(15, rowTextSize(), 0.01);

        select(EMenu.FN_SETTING_CONTACT);
        Dialog dialog = fontDialog();
        RadioButton xLarge = dialog.findViewById(R.id.radXLarge);
        assertFalse(xLarge.isChecked());
        xLarge.setChecked(true);
        dialog.findViewById(R.id.btnApply).performClick();
        assertFalse(dialog.isShowing());
        // The returned dialog is dropped and the first one's views are reused, so these checks
        // hold only if the settings screen shows that same dialog again.
        fontDialog();
        ((RadioButton) dialog.findViewById(R.id.radSmall)).setChecked(true);
        dialog.findViewById(R.id.btnCancel).performClick();
        fontDialog();
        // Cancel throws away the Small choice and keeps the XLarge one that was applied.
        assertTrue(xLarge.isChecked());
        dialog.dismiss();

        select(EMenu.FN_KH);
        // Going home rebuilds the rows, which now use 20 sp for XLarge.
        assertEquals(20, rowTextSize(), 0.01);
    }

    @Test
    public void muteSwitchesAreStoredShownAndMuteTheSounds() {
        select(EMenu.FN_SETTING_CONTACT);
        Context sounds = main.getApplication().getBaseContext(); // the update sound's context
        ((AudioManager) sounds.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        // While a switch is off its end icon is sound_off; each click flips both the stored flag
        // and the icon.
        assertEquals(R.drawable.sound_off, soundIcon(R.id.btnMuteAll));
        button(R.id.btnMuteAll).performClick();
        assertTrue(PreferencesUtils.getInstance().getBoolean(Constants.SETTINGS_MUTE_ALL));
        assertEquals(R.drawable.sound_on, soundIcon(R.id.btnMuteAll));
        assertTrue(Utils.isMute(sounds));

        button(R.id.btnMuteAll).performClick();
        assertFalse(PreferencesUtils.getInstance().getBoolean(Constants.SETTINGS_MUTE_ALL));
        assertEquals(R.drawable.sound_off, soundIcon(R.id.btnMuteAll));
        assertFalse(Utils.isMute(sounds));

        button(R.id.btnMuteAtNight).performClick();
        assertTrue(PreferencesUtils.getInstance().getBoolean(Constants.SETTINGS_MUTE_NIGHT));
        select(EMenu.FN_KH);
        select(EMenu.FN_SETTING_CONTACT); // a new screen shows the stored switch
        // The icon comes from the stored flag, so a rebuilt screen shows the switch as it was
        // left.
        assertEquals(R.drawable.sound_on, soundIcon(R.id.btnMuteAtNight));
    }

    @Test
    @SuppressWarnings("removal")
    public void clearCacheAsksFirstThenRemovesTheDataAndEndsTheProcess() throws Exception {
        select(EMenu.FN_SETTING_CONTACT);
        button(R.id.btnClearCache).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Are you sure to clear cache?"));
        File data = new File(FNApplication.getInstance().getFilesDir(), "kept.txt"); // the app of the process
        assertTrue(data.createNewFile());
        // The negative button closes the dialog and leaves the files in place.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(data.exists());

        button(R.id.btnClearCache).performClick();
        // The process end is caught, so that the test JVM goes on.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so installing this manager and all other calls go
        // through; only checkExit throws, which turns the process exit into an exception the test
        // can catch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            fail("the process goes on");
        } catch (SecurityException e) {
            // The message holds the status the app passed to exit, formatted as in checkExit.
            assertEquals("exit 2", e.getMessage());
        } finally {
            // This runs in finally, so the previous manager is restored whether or not exit was
            // reached.
            System.setSecurityManager(previous);
        }
        // The file that survived the negative choice is gone after the positive one.
        assertFalse(data.exists());
    }

    /**
     * Runs the tasks the main looper has due now, without moving its clock; clicks and menu
     * actions post their work there.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A menu's position is its index in Constants.MENUS, the order the drawer and the strip use;
     * an entry not in the list gives -1.
     */
    private static int index(EMenu menu) {
        return Arrays.asList(Constants.MENUS).indexOf(menu);
    }

    /**
     * performItemAction runs the same listener as a tap; the idle lets the posted screen change
     * finish.
     */
    private void select(EMenu menu) {
        MenuBuilder items = (MenuBuilder) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        items.performItemAction(items.getItem(index(menu)), 0);
        idle();
    }

    private Button button(int id) {
        return (Button) view(id);
    }

    private Intent click(int id) {
        button(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; with no clip copied, the call fails and so
        // does the test.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String about() {
        button(R.id.btnAbout).performClick();
        // Reads the web view of the about dialog, the latest dialog shown.
        return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webviewActionView)).getLastLoadedUrl();
    }

    private Dialog fontDialog() {
        button(R.id.btnFontSize).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private int soundIcon(int id) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, and its resource id
        // identifies the icon.
        return shadowOf(button(id).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** In sp, of the first home row as the list builds it now; 0 without rows. */
    private float rowTextSize() {
        PullToRefreshListView list = main.findViewById(R.id.listView);
        // A list with no rows gives 0, so waiting for a positive size also waits for the first
        // load.
        if (list.getWrappedAdapter().isEmpty()) {
            return 0;
        }
        TextView text = list.getWrappedAdapter().getView(0, null, list).findViewById(R.id.articleTextView);
        // getTextSize is in pixels, so dividing by the pixels in 1 sp gives sp: with 1 sp = 1.5
        // px, a 22.5 px row gives 15.
        return text.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, main.getResources().getDisplayMetrics());
    }

    private String dataFile() throws Exception {
        return TestSupport.resource("/screens/backend.json");
    }

    private static int line(ListView strip, EMenu menu) {
        // Builds a fresh row for that entry and reads its selection line, which is VISIBLE only on
        // the current entry.
        return strip.getAdapter().getView(index(menu), null, strip).findViewById(R.id.selectedLineView).getVisibility();
    }

    private Uri opened(EMenu menu) {
        select(menu);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Each hand-off uses ACTION_VIEW, and the data URI tells which app or page it targets.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private View view(int id) {
        // Only the current screen's views are searched; header views above it need
        // main.findViewById.
        return screen().getView().findViewById(id);
    }

    private String loadedUrl() {
        return shadowOf((WebView) view(R.id.newsList)).getLastLoadedUrl();
    }

    /**
     * On non-home screens the header always hides the action view and the banner and shows the
     * entry's title, while the home and share buttons vary by entry.
     */
    private void assertHeader(EMenu menu, Class<?> screen, int homeButton, int shareButton) {
        assertEquals(screen, screen().getClass());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.homeHeaderActionView).getVisibility());
        assertEquals(main.getString(menu.getTitleId()), ((TextView) main.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.headerBanner).getVisibility());
        assertEquals(homeButton, main.findViewById(R.id.homeButton).getVisibility());
        assertEquals(shareButton, main.findViewById(R.id.shareButton).getVisibility());
    }

    /** Back as API 33+ delivers it, to the window's top OnBackInvokedCallback. */
    private void back() {
        // Calls the top callback directly; this relies on the callback opt-in enabled in setUp.
        main.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
        idle();
    }

    /** A tap on a link: true when the app takes it from the web view. */
    private static boolean clicked(WebView web, String url) {
        // The request looks like a user tap: main frame, GET, no redirect, no headers.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }
}
