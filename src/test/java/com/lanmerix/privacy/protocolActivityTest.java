/*
 * Starts protocolActivity with intent extras and checks the title, the page loaded into its
 * WebView and the settings it enables. It also checks that the back icon finishes only its own
 * activity and how its WebViewClient treats link taps.
 */
package com.lanmerix.privacy;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanmerix.rome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class protocolActivityTest {
    private static final String URL = "https://www.agreements.example/cn/Agreement/User/";

    private static String title(protocolActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void showsTitleAndPageAndBackCloses() {
        Intent intent = new Intent().putExtra("resId", R.string.dialog_content9).putExtra("url", URL);
        protocolActivity activity = Robolectric.buildActivity(protocolActivity.class, intent).setup().get();
        // With resId set, the title is that string resource.
        assertEquals(activity.getString(R.string.dialog_content9), title(activity));
        WebView web = activity.findViewById(R.id.privacy_webView);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // A second instance shows that back closes only the activity it belongs to.
        protocolActivity second = Robolectric.buildActivity(protocolActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void withoutResIdAnchorsOpenOutsideAndOtherUrlsLoadInPlace() {
        protocolActivity activity = Robolectric.buildActivity(protocolActivity.class,
                new Intent().putExtra("url", URL)).setup().get();
        // Without resId the title falls back to privacyTitle.
        assertEquals(activity.getString(R.string.privacyTitle), title(activity));
        WebView web = activity.findViewById(R.id.privacy_webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The hit test result is set just before each load, and the test expects the outcome to
        // follow it. An anchor tap must open the url outside through ACTION_VIEW, while a load
        // with an unknown hit type must stay in this WebView.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "a"));
        client.shouldOverrideUrlLoading(web, "https://www.agreements.example/sdk");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.agreements.example/sdk"), view.getData());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        client.shouldOverrideUrlLoading(web, "https://www.agreements.example/next");
        assertEquals("https://www.agreements.example/next", shadowOf(web).getLastLoadedUrl());
    }
}
