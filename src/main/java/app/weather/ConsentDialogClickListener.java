/*
 * Click handler that captures a CheckConsentActivity, an Activity and a Dialog at construction. On
 * each click it passes all three unchanged to the static CheckConsentActivity.recordConsent, so
 * the listener holds no logic of its own beyond forwarding.
 */
package app.weather;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zalrotra.d3flipclockweather.CheckConsentActivity;

public final class ConsentDialogClickListener implements View.OnClickListener {
    public final CheckConsentActivity consentActivity;
    public final Activity activity;
    public final Dialog dialog;
    public ConsentDialogClickListener(CheckConsentActivity consentActivity, Activity activity, Dialog dialog) {
        this.consentActivity = consentActivity;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CheckConsentActivity.recordConsent(consentActivity, activity, dialog);
    }
}
