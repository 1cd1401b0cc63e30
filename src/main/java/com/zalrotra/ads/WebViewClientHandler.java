/*
 * Shows the activity's progress bar when a page starts loading and hides it when the page
 * finishes. The bar is read through the activity on each callback, and the call is skipped while
 * it is null.
 */
package com.zalrotra.ads;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of WebViewActivity: its progress bar shows while a page loads.
 */
final class WebViewClientHandler extends WebViewClient {
    private final WebViewActivity activity;

    WebViewClientHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
