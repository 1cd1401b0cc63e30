/*
 * Routes a view click to one of several screen actions chosen by an integer id fixed at
 * construction. The target field holds the object that action works on. Each case casts target to
 * the class that case expects, so whoever builds the handler must pair the id and the target
 * correctly, or the click fails with a ClassCastException. Some cases call a static helper on the
 * target's class, some finish the activity, and others start an activity or show a toast.
 */
package app.weather;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.zalrotra.alarm.ui.AlarmsActivity;
import com.zalrotra.d3flipclockweather.About;
import com.zalrotra.d3flipclockweather.managelocations.ManageLocationsActivity;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.skinning.weatherbackgrounds.WeatherBgSelectionActivity;
import com.zalrotra.d3flipclockweather.skinning.weatherbackgrounds.preview.ui.PreviewThemeActivity;
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastActivity;
import com.zalrotra.weatherinterface.purchases.premium_v1.PremiumSubscriptionActivity;
import com.zalrotra.weatherinterface.purchases.premium_v2.PremiumSubscriptionTableActivity;
import com.zalrotra.weatherinterface.radar.ui.RadarActivity;
import com.zalrotra.weatherinterface.tryfeaturetimer.TryFeatureTimerActivity;
import com.zalrotra.weatherinterface.trypremiumdialog.TryPremiumActivity;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Picks the case in onClick. Ids 0 to 10 have their own branches, and any other value,
     * negatives included, falls to the default toast branch.
     */
    public final int switchId;
    /**
     * The object the selected action acts on. Its runtime class must match the cast used in the
     * case for switchId.
     */
    public final Object target;

    public ClickHandler(Object target, int switchId) {
        this.switchId = switchId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(switchId) {
            case 0:
                AlarmsActivity.onButtonClicked((AlarmsActivity)target);
                break;
            case 1:
                About.onViewClicked((About)target, view);
                break;
            case 2:
                ((ManageLocationsActivity)target).finish();
                break;
            case 3:
                ((WeatherBgSelectionActivity)target).finish();
                break;
            // Logs a conversion event tagged with the demo source, then opens one of two premium
            // screens: a remote-config flag of 0 picks PremiumSubscriptionActivity, and any other
            // value picks the table variant.
            case 4: {
                Context activity = (PreviewThemeActivity)target;
                Analytics.getInstance(activity).logEvent(activity, "ca_conversion", "subscribe_premium", "weather animation demo");
                Intent intent;
                if (RemoteConfigManager.getInstance().getPremiumSubscriptionActivityFlag() == 0) {
                    intent = new Intent(activity, PremiumSubscriptionActivity.class);
                } else {
                    intent = new Intent(activity, PremiumSubscriptionTableActivity.class);
                }
                // The extra goes on the intent before the intent is copied on the next line, and
                // the Intent copy constructor keeps extras, so the started copy carries it too.
                intent.putExtra("source_action", "preview_theme");
                activity.startActivity(new Intent(intent));
                break;
            }
            case 5:
                InitialSetupFragment.onButtonClicked((InitialSetupFragment)target);
                break;
            case 6:
                MinuteForecastActivity.togglePlayback((MinuteForecastActivity)target);
                break;
            // Opens the user-agreement address from string resources with a generic VIEW intent,
            // so the system chooses the app that handles it.
            case 7: {
                Context activity = (PremiumSubscriptionActivity)target;
                activity.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(activity.getString(R.string.user_agreement_link))));
                break;
            }
            case 8:
                PremiumSubscriptionTableActivity.onButtonClicked((PremiumSubscriptionTableActivity)target);
                break;
            case 9:
                ((RadarActivity)target).finish();
                break;
            // Case 10 and the default show the same short toast. They differ only in the activity
            // class that target is cast to, which also serves as the toast's context.
            case 10:
                Toast.makeText((TryFeatureTimerActivity)target, R.string.msg_no_ads_found, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText((TryPremiumActivity)target, R.string.msg_no_ads_found, Toast.LENGTH_SHORT).show();
        }

    }
}
