/*
 * Robolectric tests of how the main screen opens the all-news web page and the Plus screen, how
 * those screens share links and report results, and how incoming links are routed to screens. Each
 * test builds the next activity itself from the intent that the previous one queued on its shadow,
 * so no real navigation happens. The fields controller and last carry state for the helpers send,
 * opened and screen within one test: controller drives the MainActivity, and last is the intent of
 * the screen most recently opened for a link. Screens opened for a link use request code 1001,
 * while the Plus button and Plus's forwarding use 1002.
 */
package com.calrobex.freshnews.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrobex.freshnews.R;
import com.calrobex.freshnews.activity.fragment.NewsFragment;
import com.calrobex.freshnews.activity.fragment.PlusFragment;
import com.calrobex.freshnews.activity.fragment.RadioFragment;
import com.calrobex.freshnews.service.model.EMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AllNewsPlusAppLinkTest {

    /**
     * Start page of AllNewsActivity when no link is given, and also the target when a link's host
     * is not accepted.
     */
    private static final String DEFAULT_PAGE = "https://m.site.example/";

    private ActivityController<MainActivity> controller;
    private Intent last;

    @Test
    public void allNewsButtonOpensThePageSharesTheRewrittenLinkAndGoesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only queues the AllNewsActivity intent; the test builds that activity from it
        // on the next line.
        main.findViewById(R.id.allNewsButton).performClick();
        AllNewsActivity all = Robolectric.buildActivity(AllNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(main.getString(R.string.all_news), title(all));
        WebView web = all.findViewById(R.id.webView);
        // The page's web view must block mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        ShadowWebView page = shadowOf(web);
        String start = page.getLastLoadedUrl();
        assertEquals(DEFAULT_PAGE, start);
        View back = all.findViewById(R.id.backButton);

        // The reader follows a link from the start page to an article.
        finished(web, start);
        // On the start page the back button is GONE.
        assertEquals(View.GONE, back.getVisibility());
        // ShadowWebView keeps no history of its own, so two entries are pushed by hand to give the
        // article a page before it.
        page.pushEntryToHistory(start);
        page.pushEntryToHistory(DEFAULT_PAGE + "news/7.html");
        finished(web, DEFAULT_PAGE + "news/7.html");
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("https://site.example/news/7.html", share(all));
        back.performClick();
        assertEquals(1, page.getGoBackInvocations());
        // After goBack the button is INVISIBLE, not the GONE of the start page.
        assertEquals(View.INVISIBLE, back.getVisibility());

        // Premium pages are shared on the plus site.
        finished(web, DEFAULT_PAGE + "premium");
        // The bare premium path maps to the plus site root with no trailing slash, while a deeper
        // premium path keeps its path on the plus host.
        assertEquals("https://plus.site.example", share(all));
        finished(web, DEFAULT_PAGE + "premium/9.html");
        assertEquals("https://plus.site.example/premium/9.html", share(all));

        all.findViewById(R.id.homeButton).performClick();
        assertTrue(all.isFinishing());
        // Home sets no result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(all).getResultCode());
    }

    @Test
    public void plusButtonOpensThePlusGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.plusNewsButton).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Plus is started for a result with request code 1002, the code whose RESULT_OK closes the
        // main screen in resultsOfTheOpenedScreensShowHomeOrLeave.
        assertEquals(1002, started.requestCode);
        PlusNewsActivity plus = Robolectric.buildActivity(PlusNewsActivity.class, started.intent).setup().get();
        assertEquals(plus.getString(R.string.menu_fn_plus), title(plus));
        assertTrue(plus.getSupportFragmentManager().findFragmentById(R.id.plusFragment) instanceof PlusFragment);
        // Sharing from the grid gives a link on the plus. host.
        assertTrue(share(plus).startsWith("https://plus."));
        plus.findViewById(R.id.homeButton).performClick();
        assertTrue(plus.isFinishing());
    }

    /** The forwarded link's screen answers Home (2), Done (OK), back (none); Plus closes or stays. */
    @Test
    public void plusForwardsAnAppLinkAndClosesOrStaysOnTheResult() {
        String link = DEFAULT_PAGE + "newsplus/104.html";
        // Parallel arrays: round i clicks buttons[i], and AllNewsActivity must finish with
        // results[i]; 2 is neither RESULT_OK nor RESULT_CANCELED.
        int[] buttons = {R.id.home2Button, R.id.homeButton, R.id.backButton};
        int[] results = {2, Activity.RESULT_OK, Activity.RESULT_CANCELED};
        for (int i = 0; i < buttons.length; i++) {
            Intent intent = new Intent().putExtra("appLinkData", link);
            // Each round builds a new PlusNewsActivity, so its started-activity queue holds only
            // this round's forward.
            PlusNewsActivity plus = Robolectric.buildActivity(PlusNewsActivity.class, intent).setup().get();
            IntentForResult forwarded = shadowOf(plus).getNextStartedActivityForResult();
            assertEquals(1002, forwarded.requestCode);
            assertEquals(link, forwarded.intent.getStringExtra("appLinkData"));
            assertTrue(forwarded.intent.getBooleanExtra("isFromPlus", false));

            AllNewsActivity all = Robolectric.buildActivity(AllNewsActivity.class, forwarded.intent).setup().get();
            // Under the forwarded intent, AllNewsActivity shows the Plus title, not the all-news
            // one.
            assertEquals(plus.getString(R.string.menu_fn_plus), title(all));
            all.findViewById(buttons[i]).performClick();
            assertTrue(all.isFinishing());
            assertEquals(results[i], shadowOf(all).getResultCode());
            // The result is fed back by hand, since Robolectric does not link the two activities.
            shadowOf(plus).receiveResult(forwarded.intent, results[i], null);
            // Rounds 0 and 1 (results 2 and OK) finish Plus, and round 2 (cancel) leaves it open.
            // Plus passes on RESULT_OK only for OK, and for 2 it finishes with RESULT_CANCELED.
            assertEquals(i < 2, plus.isFinishing());
            assertEquals(i == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(plus).getResultCode());
        }
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() {
        // No link: home, and nothing opened but the notification permission request.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(screen() instanceof NewsFragment);
        // The one queued intent has no component, since it is implicit; nothing is queued after
        // it.
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Links reaching the running main screen (singleTop).
        String article = "https://www.portal.example/localnews/5-market.html";
        // An fn-applink link passes its target_url on unchanged when the target's host is
        // accepted; the other.example target below falls back to DEFAULT_PAGE.
        assertEquals(article, send("fn-applink://open?target_url=" + article, AllNewsActivity.class));
        assertEquals(DEFAULT_PAGE, send("fn-applink://open?target_url=https://other.example/5.html", AllNewsActivity.class));
        // Plain m. links and lnk.example short links are passed on unchanged.
        assertEquals(DEFAULT_PAGE + "localnews/5.html", send(DEFAULT_PAGE + "localnews/5.html", AllNewsActivity.class));
        assertEquals("https://lnk.example/p101", send("https://lnk.example/p101", AllNewsActivity.class));
        // Kept to compare against the Plus title.
        String allNewsTitle = last.getStringExtra("headerTitle");

        // Plus links open the Plus screen (on m.), the plus root its page under the Plus title.
        assertEquals(DEFAULT_PAGE + "premium/9.html", send("https://plus.site.example/premium/9.html", PlusNewsActivity.class));
        String plusTitle = last.getStringExtra("headerTitle");
        String plusRoot = send("https://plus.site.example/", AllNewsActivity.class);
        // The plus root opens AllNewsActivity on an m. page other than the start page, under the
        // same title that Plus used.
        assertTrue(plusRoot.startsWith(DEFAULT_PAGE) && !plusRoot.equals(DEFAULT_PAGE));
        assertEquals(plusTitle, last.getStringExtra("headerTitle"));
        assertNotEquals(plusTitle, allNewsTitle);

        // Radio links show the radio screen and start nothing.
        controller.newIntent(view("https://radio.site.example/"));
        assertTrue(screen() instanceof RadioFragment);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The Facebook page link shows home and opens the page the drawer's Facebook entry opens.
        main.selectMenu(EMenu.FN_FACEBOOK, main);
        Uri page = shadowOf(main).getNextStartedActivity().getData();
        // The incoming link is built from that name, so the check holds for whatever page the app
        // uses.
        controller.newIntent(view("https://facebook.com/" + page.getLastPathSegment()));
        assertTrue(screen() instanceof NewsFragment);
        assertEquals(page, shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void resultsOfTheOpenedScreensShowHomeOrLeave() {
        // A link that starts the app opens its screen over an empty main screen.
        controller = Robolectric.buildActivity(MainActivity.class, view("https://lnk.example/p101")).setup();
        MainActivity main = controller.get();
        // A link in the launch intent opens AllNewsActivity for a result, with the link in
        // appLinkData.
        IntentForResult link = opened(AllNewsActivity.class);
        assertEquals("https://lnk.example/p101", link.intent.getStringExtra("appLinkData"));
        // No fragment is in frame_container while the link's screen is open.
        assertNull(screen());
        // Result 2 from the link's screen makes the main screen show home.
        shadowOf(main).receiveResult(link.intent, 2, null);
        assertTrue(screen() instanceof NewsFragment);
        // A later intent without a link shows home and does not open the first link again.
        controller.newIntent(new Intent(main, MainActivity.class));
        assertTrue(screen() instanceof NewsFragment);
        assertNull(shadowOf(main).getNextStartedActivity());

        // None of the results so far has closed the main screen.
        assertFalse(main.isFinishing());

        main.findViewById(R.id.plusNewsButton).performClick();
        IntentForResult plus = opened(PlusNewsActivity.class);
        assertEquals(1002, plus.requestCode);
        shadowOf(main).receiveResult(plus.intent, Activity.RESULT_OK, null);
        // RESULT_OK from Plus (request 1002) finishes the main screen as well.
        assertTrue(main.isFinishing());
    }

    /**
     * An ACTION_VIEW intent for the link, as a browser or another app would send it.
     */
    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** Hands the link to the running main screen; returns the link its opened screen got. */
    private String send(String link, Class<? extends Activity> screen) {
        // newIntent hands the intent to the running MainActivity through onNewIntent instead of
        // building a new one.
        controller.newIntent(view(link));
        IntentForResult started = opened(screen);
        assertEquals(1001, started.requestCode);
        // Kept so that callers can read other extras, such as headerTitle.
        last = started.intent;
        return last.getStringExtra("appLinkData");
    }

    /** The screen last started for a result, past the notification permission request. */
    private IntentForResult opened(Class<? extends Activity> screen) {
        // Idles first so that work the intent posted has run before the queue is read.
        shadowOf(getMainLooper()).idle();
        IntentForResult started;
        // Skips intents with no component, such as the permission request, until a screen's intent
        // is reached.
        do {
            started = shadowOf(controller.get()).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Clears the queue so the next lookup sees only what the next step starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        return started;
    }

    private Fragment screen() {
        // Idles so that pending fragment transactions are committed before the lookup.
        shadowOf(getMainLooper()).idle();
        // Null when frame_container holds no fragment.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString();
    }

    private static void finished(WebView web, String url) {
        // Calls the activity's WebViewClient directly, as if the page had loaded, since
        // Robolectric's WebView loads nothing.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private static String share(Activity activity) {
        activity.findViewById(R.id.shareButton).performClick();
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does,
        // and the shared link is that intent's EXTRA_TEXT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
