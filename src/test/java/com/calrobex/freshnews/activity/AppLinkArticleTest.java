/*
 * Robolectric tests for how an app link opens an article, with a local backend serving a feed
 * fixture. A link given to MainActivity is passed on as an AllNewsActivity intent. The page helper
 * builds that screen and waits until its web view has loaded either HTML data, which is a cached
 * article, or a URL, which is the page itself. setUp starts the backend and tearDown stops it. A
 * test that stops it midway checks the path where the cache can't be reached.
 */
package com.calrobex.freshnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.lma.module.android.library.core.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;


@RunWith(RobolectricTestRunner.class)
public class AppLinkArticleTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend(TestSupport.resource("/news/feed.json"));
        // The user has allowed notifications, so the main screen asks for nothing before the link.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
    }

    @Test
    public void longLinkOpensCachedArticleElseThePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/localnews/11-park-opens.html"))).setup().get();
        // MainActivity hands the link on instead of showing it, so the article screen is reached
        // through the intent it starts.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AllNewsActivity.class.getName(), intent.getComponent().getClassName());
        // A cached copy arrives through loadDataWithBaseURL, so its HTML is checked rather than a
        // loaded URL.
        assertTrue(page(intent).getLastLoadDataWithBaseURL().data.contains("Park article"));

        // No cached copy: the page itself, on the mobile host.
        assertEquals("https://m.site.example/localnews/12-rain-this-week.html",
                page(appLink("https://www.site.example/localnews/12-rain-this-week.html")).getLastLoadedUrl());
        // With the backend down, item 11 gets no cached copy, so even a link that resolved above
        // now loads its page URL.
        TestSupport.stopBackend();
        assertEquals("https://m.site.example/localnews/11-park-opens.html",
                page(appLink("https://m.site.example/localnews/11-park-opens.html")).getLastLoadedUrl());
    }

    @Test
    public void shortLinkOpensStoredArticleFromCacheElseTheLinksPage() throws Exception {
        // Not stored yet: the short link's own page is shown.
        assertTrue(page(appLink("https://lnk.example/p13")).getLastLoadDataWithBaseURL().data.contains("<h1>Inside the rail line</h1>"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://lnk.example/p11"))).setup().get();
        // The main screen's sync has stored item 11 (its last marker is written last).
        TestSupport.await(() -> "16".equals(PreferencesUtils.getInstance().getString("lastItemsId")));
        // The log is cleared so that the checks below see only the requests made while the article
        // opens.
        TestSupport.backendLog().clear();
        assertTrue(page(shadowOf(main).getNextStartedActivity()).getLastLoadDataWithBaseURL().data.contains("Park article"));
        // The short link is resolved through the stored item's alias; its own path is never
        // requested.
        assertTrue(TestSupport.backendLog().stream().anyMatch(line -> line.contains("/index.php?alias=park-opens ")));
        assertTrue(TestSupport.backendLog().stream().noneMatch(line -> line.contains("/p11 ")));
    }

    /** The intent MainActivity.handleAppLink starts for a link it hands on. */
    private static Intent appLink(String link) {
        return new Intent(RuntimeEnvironment.getApplication(), AllNewsActivity.class).putExtra("headerTitle", "FRESH NEWS").putExtra("appLinkData", link);
    }

    private static ShadowWebView page(Intent intent) throws InterruptedException {
        WebView view = Robolectric.buildActivity(AllNewsActivity.class, intent).setup().get().findViewById(R.id.webView);
        ShadowWebView page = shadowOf(view);
        // Either load method ends the wait, because callers check whichever one their case uses.
        TestSupport.await(() -> page.getLastLoadDataWithBaseURL() != null || page.getLastLoadedUrl() != null);
        return page;
    }
}
