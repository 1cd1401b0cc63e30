/*
 * Handles the OK button of the download dialog. It opens the stored store URL with a VIEW intent,
 * then releases the activity's list and adapter and finishes the activity.
 */
package com.zalrotra.d3flipclockweather.skinning.externalthemes;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ThemeDownloadClickListener implements android.content.DialogInterface.OnClickListener {

    final ExternalThemeSelectionActivity activity;
    final String themeUrl;

    ThemeDownloadClickListener(ExternalThemeSelectionActivity externalthemeSelectionactivity1,
                               String s) {
        activity = externalthemeSelectionactivity1;
        themeUrl = s;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // open the theme's store page
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(themeUrl));
        activity.startActivity(intent);
        // Release comes after startActivity, so the store page is already launching when the list
        // and adapter are cleared.
        ExternalThemeSelectionActivity.releaseResourcesFrom(activity);
        activity.finish();
    }
}
