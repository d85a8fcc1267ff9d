/*
 * Robolectric tests that check that starting AppActivity reports the app token and an organic
 * install. They also drive WebViewActivity through its start intent, its layout of WebView,
 * progress bar and close button, back navigation and a launch without a URL.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private static final String URL = "https://example.com/game";

    @Test
    public void startStartsAdjustWithAppToken() {
        // Seeding "-1" first shows that the later "0" comes from the organic attribution reported
        // at start-up, not from a value left by another test.
        AdjustManager.adjust_network = "-1";
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals("0", AdjustManager.getAdjustNetWork());
        String token = activity.getString(R.string.app_token);
        // Adjust logs the app token when it starts, so finding the resource's token in a log line
        // shows initAd passed that token.
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(log -> log.msg.contains(token)));
    }

    @Test
    public void webPageOpensLoadsAndCloses() {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        WebViewActivity.start(app, URL);
        // Robolectric records started intents instead of launching them. The intent must target
        // WebViewActivity, and it is reused below to build the page with its URL extra.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ViewGroup layout = pageLayout(page);
        WebView webView = (WebView) layout.getChildAt(0);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // The page is expected to block HTTP content inside HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertFalse(page.isFinishing());
        // Child 2 is the close button in the layout order pageLayout describes, and clicking it
        // should finish the page.
        layout.getChildAt(2).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageBackGoesBackThenCloses() {
        Intent intent = new Intent().putExtra(WebViewActivity.EXTRA_URL, URL);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ViewGroup layout = pageLayout(page);
        WebView webView = (WebView) layout.getChildAt(0);
        // Two history entries give the WebView a page to go back to. The first back press should
        // call goBack and keep the page open, and the second should finish it.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(URL + "/level2");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageWithoutUrlFinishes() {
        // Built with no intent extras there is no URL, and the page is expected to finish itself
        // during setup.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(page.isFinishing());
    }

    /** the FrameLayout that WebViewActivity builds: WebView, progress bar, close button */
    private static ViewGroup pageLayout(WebViewActivity page) {
        // android.R.id.content holds the view passed to setContentView, so its first child is the
        // page's own FrameLayout.
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }
}
