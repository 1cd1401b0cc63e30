package com.zalrotra.weatherinterface;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * OK of a dialog shown over an empty activity: closes the dialog and the activity.
 */
public final class DialogOkClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final Activity activity;

    public DialogOkClickListener(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.finish();
    }
}
