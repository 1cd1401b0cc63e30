package com.zalrotra.d3flipclockweather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the page of the consent dialog's link, the same page as on the About screen.
 */
public final class TermsOfUseClickListener implements View.OnClickListener {
    private final Activity activity;

    public TermsOfUseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/eula.html")));
    }
}
