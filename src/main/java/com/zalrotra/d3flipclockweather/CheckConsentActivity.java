/*
 * Shows a consent prompt in a dialog and records the user's agreement. onCreate builds the dialog
 * with the app icon, title, underlined privacy-policy and terms links, and a yes button whose
 * ConsentDialogClickListener receives this activity and the dialog. recordConsent stores the
 * consent flags, the time and the policy version, starts ConsentSaveTask on a new thread,
 * dismisses the dialog and finishes with a success result.
 */
package com.zalrotra.d3flipclockweather;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.Calendar;

import app.weather.Analytics;
import app.weather.PreferenceStore;
import app.weather.BaseActivity;
import app.weather.ConsentDialogClickListener;
import app.weather.ConsentManager;
import app.weather.ConsentSaveTask;
import app.weather.RemoteConfigManager;

public class CheckConsentActivity extends BaseActivity {

    private ConsentManager consentManager;

    /**
     * The activity argument supplies the ConsentManager and receives the result, while context is
     * used for preferences and analytics and is the one finished.
     */
    public static void recordConsent(CheckConsentActivity activity, Activity context, Dialog dialog) {
        ConsentManager consentManager = activity.consentManager;
        consentManager.getClass();
        PreferenceStore.getInstance().putBoolean(context, "consent_checked", true);
        // The analytics event is sent only when the user is flagged as inside the EEA; the flag
        // defaults to false, so an unset flag sends nothing.
        if(PreferenceStore.getInstance().getBoolean(context, "uc_user_in_eea", false)) {
            Analytics.getInstance(context).logEvent(
                    context, 1, "ca_permissions", "consent_yes"
            );
        }

        PreferenceStore.getInstance().putBoolean(context, "uc_consented", true);
        // Consent time is stored as epoch milliseconds under "uc_timestamp".
        long timeStamp = Calendar.getInstance().getTimeInMillis();
        PreferenceStore.getInstance().putLong(timeStamp, context, "uc_timestamp");

        // A failure to read or store the policy version is printed and does not stop the rest of
        // the consent recording.
        try {
            PreferenceStore.getInstance().putString(
                    context, "uc_pp_version_no", RemoteConfigManager.getInstance().getPrivacyPolicyVersion()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saving runs on its own thread, and the activity finishes without waiting for it.
        ConsentSaveTask task = new ConsentSaveTask(
                consentManager, context, 6
        );
        new Thread(task).start();
        PreferenceStore.getInstance().putBoolean(context, "consent_checked", true);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // -1 is Activity.RESULT_OK, returned together with the starting intent.
        activity.setResult(-1, activity.getIntent());
        context.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent_activity);
        consentManager = new ConsentManager();
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.consent_dialog_v2);
            if (dialog.getWindow() != null) {
                // A transparent window background leaves only the dialog layout's own background
                // visible.
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT)
                );
            }
            dialog.setCanceledOnTouchOutside(true);
            // setCancelable(false) is applied last, so the back key does not dismiss the prompt.
            dialog.setCancelable(false);
            ImageView appIcon = dialog.findViewById(R.id.imgIcon);
            appIcon.setImageResource(R.mipmap.ic_launcher);

            TextView tvAppTitle = dialog.findViewById(R.id.textAppTitle);
            tvAppTitle.setText(getString(R.string.app_name));

            TextView tvPrivacyPolicyLink = dialog.findViewById(R.id.txtPrivacyPolicyLink);
            tvPrivacyPolicyLink.setTextColor(getResources().getColor(R.color.ucd_color_link));
            SpannableString str = new SpannableString(
                    getResources().getString(R.string.ad_privacy_policy)
            );
            // The underline spans the whole label, so both links read as hyperlinks.
            str.setSpan(
                    new UnderlineSpan(), 0, str.length(), 0
            );
            tvPrivacyPolicyLink.setText(str);


            TextView txtTermsOfUseLink = dialog.findViewById(R.id.txtTermsOfUseLink);
            txtTermsOfUseLink.setTextColor(getResources().getColor(R.color.ucd_color_link));
            SpannableString str2 = new SpannableString(
                    getResources().getString(R.string.terms_of_use)
            );
            str2.setSpan(
                    new UnderlineSpan(), 0, str2.length(), 0
            );
            txtTermsOfUseLink.setText(str2);

            final Button btn = dialog.findViewById(R.id.btnYes);
            // Only the yes button leads to consent handling; each of the two links gets its own
            // listener.
            btn.setOnClickListener(new ConsentDialogClickListener(this, this, dialog));
            tvPrivacyPolicyLink.setOnClickListener(new PrivacyPolicyClickListener(this));
            txtTermsOfUseLink.setOnClickListener(new TermsOfUseClickListener(this));
            dialog.show();
    }
}
