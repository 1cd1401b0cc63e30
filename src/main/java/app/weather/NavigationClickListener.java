package app.weather;

import android.app.Activity;
import android.view.View;

import com.zalrotra.weatherinterface.trypremiumdialog.TryPremiumActivity;

/**
 * Click listener of a screen's navigation: the toolbar's up button, or a button that goes on to
 * another screen. The int picks the action: 11 goes from the try-premium dialog to the
 * subscription screen; every other value (5 About, 9 minute forecast) closes the activity.
 */
public final class NavigationClickListener implements View.OnClickListener {

    public final int switchId;
    public final Object target;

    public NavigationClickListener(Object target, int switchId) {
        this.switchId = switchId;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (switchId == 11) {
            ((TryPremiumActivity) target).openSubscriptionScreen();
        } else {
            ((Activity) target).finish();
        }
    }
}
