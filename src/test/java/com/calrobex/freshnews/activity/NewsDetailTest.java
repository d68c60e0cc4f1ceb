package com.calrobex.freshnews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.service.NewsService;
import com.calrobex.freshnews.service.model.News;
import com.lma.module.android.library.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;


@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {

    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
    }

    @Test
    public void readMoreShowsCachedArticleWithKnownRevisionElseTheLink() throws Exception {
        TestSupport.startBackend(TestSupport.resource("/news/feed.json"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView list = main.findViewById(R.id.listView);
        TestSupport.await(() -> list.getWrappedAdapter().getCount() > 0);

        // Row 3 is item 11; its read-more button opens the article screen on the cache's copy.
        list.getWrappedAdapter().getView(3, null, list).findViewById(R.id.actionButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShadowWebView page = shadowOf((WebView) Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get().findViewById(R.id.newsList));
        TestSupport.await(() -> page.getLastLoadDataWithBaseURL() != null);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Park article"));
        assertTrue(TestSupport.backendLog().stream().anyMatch(line -> line.contains("/index.php?alias=park-opens ")));

        // A stored revision is sent; the same revision keeps the stored copy, another one replaces it.
        NewsService service = new NewsService(main);
        store(service, 11L, 3, "<p>Stored park</p>");
        store(service, 13L, 1, "<p>Old rail</p>");
        assertTrue(article(11L).getLastLoadDataWithBaseURL().data.contains("Stored park"));
        assertTrue(TestSupport.backendLog().stream().anyMatch(line -> line.contains("alias=park-opens") && line.contains("revision=3")));
        assertTrue(article(13L).getLastLoadDataWithBaseURL().data.contains("Rail article"));

        // The cache has no copy of item 12, then can't be reached at all: the link opens instead.
        assertEquals("https://m.site.example/localnews/12-rain-this-week.html", article(12L).getLastLoadedUrl());
        // A link whose last segment has no alias (no dash) opens the link.
        assertEquals("https://m.site.example/other/section.html", article(15L).getLastLoadedUrl());
        TestSupport.stopBackend();
        assertEquals("https://m.site.example/localnews/11-park-opens.html", article(11L).getLastLoadedUrl());
    }

    private static void store(NewsService service, long id, int revision, String content) throws Exception {
        News news = service.get(id);
        news.setInstantRevision(revision);
        news.setInstantContent(content);
        service.update(news);
    }

    /** Opens the article screen the way the lists do and waits until its page has loaded something. */
    private ShadowWebView article(long id) throws InterruptedException {
        Intent intent = new Intent(main, NewsDetailActivity.class).putExtra("id", id);
        WebView view = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get().findViewById(R.id.newsList);
        ShadowWebView page = shadowOf(view);
        TestSupport.await(() -> page.getLastLoadDataWithBaseURL() != null || page.getLastLoadedUrl() != null);
        return page;
    }
}
