/*
 * Exercises the banner ads across the app against ads.json. A new ads stamp clears the banner
 * folder and downloads the banners. The header, home bottom and list-row banners show the
 * downloaded image, as do the article and PlusNews banners. Clicks open the redirect targets, and
 * an article page's inline banner is cached as a file that the next load of that page uses. Later
 * steps rely on state the earlier ones leave: the folder contents, the built activity and the
 * installed Facebook package. The test ends by syncing again with the same stamp and counting the
 * files.
 */
package com.calrobex.freshnews.service.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.content.res.AppCompatResources;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.TestSupport;
import com.calrobex.freshnews.activity.MainActivity;
import com.calrobex.freshnews.activity.NewsDetailActivity;
import com.calrobex.freshnews.activity.PlusNewsActivity;
import com.calrobex.freshnews.service.AppStaticClass;
import com.calrobex.freshnews.service.NewsService;
import com.calrobex.freshnews.service.common.RequestListener;
import com.lma.module.android.library.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Size of banner.png, which the stand-in serves for every banner it has. */
    private static final long BANNER_SIZE = 74;

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.stopBackend();
    }

    @Test
    public void newStampReplacesTheBannersTheScreensShowAndClicksOpenTheirTargets() throws Exception {
        File folder = new File(AdsManager.getInstance().getImagePath(app));
        folder.mkdirs();
        File old = new File(folder, "old-banner.jpg");
        // A one-byte file planted before the app starts; the new stamp is expected to remove it.
        Files.write(old.toPath(), new byte[] {1});
        TestSupport.startBackend(data("ads.json"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        File last = new File(folder, "b6f9o4iomw.jpg");
        // Waiting on the length rather than on existence means this file holds its full 74 bytes
        // before the folder is counted.
        TestSupport.await(() -> last.length() == BANNER_SIZE);
        assertFalse(old.exists());
        // The stand-in lacks banner 2 (6bqahl7rws), so 28 of the 29.
        assertEquals(28, folder.list().length);

        assertTrue(downloaded(((ImageButton) main.findViewById(R.id.headerBanner)).getDrawable()));
        // child() searches only direct children, so this is the fragment's own bottom banner, not
        // one inside a list row.
        ViewGroup home = (ViewGroup) main.getNewsFragment().getView();
        assertTrue(downloaded(((ImageButton) child(home, R.id.adImageButton)).getDrawable()));
        PullToRefreshListView list = home.findViewById(R.id.listView);
        // This row-0 view is kept and clicked later, after the Facebook package is installed.
        ImageButton rowAd = list.getWrappedAdapter().getView(0, null, list).findViewById(R.id.adImageButton);
        assertTrue(downloaded(rowAd.getDrawable()));
        // With impressions on, the banners shown are recorded.
        assertTrue(AppStaticClass.getInstance().impressions.length() > 0);
        Drawable bundled = AppCompatResources.getDrawable(app, R.drawable.default_ad_banner_rank);
        // Row 1 shows the bundled default_ad_banner_rank. Comparing constant states checks that it
        // is the same resource, even though the Drawable objects differ.
        assertSame(bundled.getConstantState(), ((ImageButton) list.getWrappedAdapter().getView(1, null, list)
                .findViewById(R.id.adImageButton)).getDrawable().getConstantState());

        // Clicks follow the stand-in's redirect; fb:// targets depend on the Facebook app.
        shadowOf(app).clearNextStartedActivities(); // the notification permission request
        main.findViewById(R.id.headerBanner).performClick();
        assertEquals("https://www.facebook.com/4242?m=v", nextStarted());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        controller.pause().resume();
        rowAd.performClick();
        assertEquals("fb://post/777", nextStarted());
        // The home bottom banner opens the banner the sync brought, not the one it was built with.
        child(home, R.id.adImageButton).performClick();
        assertEquals("https://shop.example.com/sale", nextStarted());

        // Opens article 11, passed in the "id" extra. The same intent is reused below for the
        // second load.
        Intent detail = new Intent(app, NewsDetailActivity.class).putExtra("id", 11L);
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        assertTrue(downloaded(((ImageButton) article.findViewById(R.id.imgAds)).getDrawable()));
        WebView web = article.findViewById(R.id.newsList);
        String banner = "https://image.mediahub.example/advertise/banner/inline1.jpg?v=2";
        // The HTML reaches the web view through loadDataWithBaseURL only after the article
        // arrives, so the test waits for it before reading it.
        TestSupport.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(banner));
        // The page loads its banner image (cached by the web view) and has a banner link.
        shadowOf(web).getWebViewClient().onLoadResource(web, banner);
        // The web view client is expected to store the banner in the same folder under its file
        // name, inline1.jpg.
        File cached = new File(folder, "inline1.jpg");
        TestSupport.await(() -> cached.length() == BANNER_SIZE);
        // The click URL is passed as a main-frame GET with a gesture. A true result means the app
        // handled the navigation itself, and the redirect target then arrives as a started
        // activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                request("http://tools.mediagroup.example/banner/g1hde11nl6/click")));
        assertEquals("https://shop.example.com/sale", nextStarted());

        // A second detail activity for the same article: its HTML now points the banner's src at
        // the cached file.
        WebView again = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get().findViewById(R.id.newsList);
        TestSupport.await(() -> shadowOf(again).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(again).getLastLoadDataWithBaseURL().data.contains("src=\"file://" + cached.getAbsolutePath() + "\""));

        PlusNewsActivity plus = Robolectric.buildActivity(PlusNewsActivity.class).setup().get();
        assertTrue(downloaded(((ImageButton) plus.findViewById(R.id.bannerImageView)).getDrawable()));

        // The same stamp again: nothing is cleared or fetched.
        boolean[] done = {false};
        new NewsService(main).sync(main, new RequestListener() {
            @Override
            public void onResponse(JSONObject response) {
            }

            @Override
            public void onErrorRequest(Throwable t) {
            }

            @Override
            public void onFinishRequest() {
                done[0] = true;
            }
        });
        TestSupport.await(() -> done[0]);
        // 29 rather than 28: inline1.jpg, cached earlier, is still there, and nothing is deleted
        // because the stamp is unchanged.
        assertEquals(29, folder.list().length);
    }

    private String data(String name) throws Exception {
        return TestSupport.resource("/push-menu-ads/" + name);
    }

    /** The image the stand-in served (banner.png is 7 x 3), not a bundled one. */
    private static boolean downloaded(Drawable drawable) {
        // A drawable that is not a BitmapDrawable throws ClassCastException here, which also fails
        // the test.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getWidth() == 7 && bitmap.getHeight() == 3;
    }

    /**
     * Looks at direct children only and throws AssertionError when none has the id.
     */
    private static View child(ViewGroup parent, int id) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == id) {
                return parent.getChildAt(i);
            }
        }
        throw new AssertionError("no child " + id);
    }

    /** The data of the next activity started, once the click's request has come back. */
    private String nextStarted() throws InterruptedException {
        Intent[] started = {null};
        // getNextStartedActivity removes the intent it returns, so each call to nextStarted
        // consumes one started activity.
        TestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0].getDataString();
    }

    /**
     * A minimal request for shouldOverrideUrlLoading: a GET in the main frame with a user gesture,
     * not a redirect, and with no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }
}
