package core;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's up arrow: goes back as the system back key would.
 */
public final class NavigationUpListener implements View.OnClickListener {

    private final Activity activity;

    public NavigationUpListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
