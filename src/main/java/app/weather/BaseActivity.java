package app.weather;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.zalrotra.d3flipclockweather.AppCompatActivityBase;
import com.zalrotra.d3flipclockweather.premium.R;

import core.NavigationUpListener;

/**
 * The basic system which should be used to extend the activities
 */
@SuppressWarnings({"deprecation", "EmptyMethod"})
public class BaseActivity extends AppCompatActivityBase {

    /**
     * text forwarded to the support action bar
     */
    private String navigationTarget = "";

    /**
     * flag forwarded to the support action bar
     */
    private boolean showNavigation = true;

    /**
     * Field containing the reference to the toolbar
     */
    Toolbar toolbar = null;

    /**
     * protected field to determine if the activity should be displayed in fullscreen mode
     */
    protected boolean fullscreen = false;

    // Reads the flag last set through setShowNavigation. It is true until that method is called.
    public static boolean getShowNavigation(BaseActivity instance) {
        return instance.showNavigation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set fullscreen mode
        fullscreen = !PreferenceStore.getInstance().getBoolean(this, "display_notification_bar", true);
        // The notification bar preference defaults to true here, so activities stay non-fullscreen
        // unless the user turns it off.
        if (fullscreen) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // set color of status bar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop on. It takes effect only when the window
            // draws the system bar backgrounds.
            Window window = this.getWindow();

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    // region Toolbar initialization

    /**
     * Gets a reference to the associated toolbar. If needed it is created.
     * The toolbar is set as the support action bar on every call.
     *
     * @return the toolbar instance.
     */
    public final Toolbar getToolbar() {
        // The layout must already contain R.id.actionbar, so call this only after the content view
        // is set. Otherwise findViewById returns null.
        if (this.toolbar == null) {
            this.toolbar = findViewById(R.id.actionbar);
            this.toolbar.setNavigationIcon(R.drawable.ic_up);
            this.toolbar.setNavigationOnClickListener(new NavigationUpListener(this));
        }
        // This runs on every call, even when the toolbar is cached, so it rebinds the toolbar if
        // the action bar was cleared.
        this.setSupportActionBar(this.toolbar);

        return this.toolbar;
    }
    //endregion

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the action bar so the delegate no longer refers to the toolbar after the activity
        // is destroyed.
        this.setSupportActionBar(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stores the navigation target and forwards it to the support action bar, if present.
     *
     * @param targetValue the navigation target text
     */
    public final void setNavigationTarget(String targetValue) {
        // The value is stored even when there is no action bar yet and is not forwarded later.
        this.navigationTarget = targetValue;
        if (this.getDelegate().getSupportActionBar() != null)
            this.getDelegate().getSupportActionBar().setTitle(this.navigationTarget);
    }

    public final void setNavigationIcon2(int resId) {
        getToolbar().setNavigationIcon(resId);
    }

    /**
     * Stores the flag and forwards it to the support action bar, if present.
     *
     * @param show the flag value
     */
    public final void setShowNavigation(boolean show) {

        // The flag is stored unconditionally so getShowNavigation reflects it without an action
        // bar.
        this.showNavigation = show;
        if (this.getDelegate().getSupportActionBar() != null)
            this.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }
}
