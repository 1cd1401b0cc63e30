package app.weather;

import android.app.Activity;
import android.view.View;

import com.zalrotra.d3flipclockweather.preferences.PreferencesActivity;

/**
 * Click listener of a screen's close or up button. The int picks the action: 4 steps the settings
 * screen back one sub-screen (PreferencesActivity.navigateBack); every other value closes the
 * activity.
 */
public final class CancelClickListener implements View.OnClickListener {

    private final Activity activity;
    private final int action;

    public CancelClickListener(Activity activity) {
        this(activity, 0);
    }

    public CancelClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 4 && activity instanceof PreferencesActivity) {
            PreferencesActivity.navigateBack((PreferencesActivity) activity);
        } else {
            activity.finish();
        }
    }
}
