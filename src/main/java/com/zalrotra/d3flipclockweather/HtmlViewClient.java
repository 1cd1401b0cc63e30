package com.zalrotra.d3flipclockweather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of ViewHtmlActivity: pages of the app's own files stay in the view, any other
 * link is handed to the app that views it (the browser).
 */
public final class HtmlViewClient extends WebViewClient {
    private final Activity activity;

    public HtmlViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("file:")) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
