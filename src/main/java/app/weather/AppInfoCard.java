/*
 * Fills the info card each time refresh runs. It shows the app name with its installed version
 * name, the weather provider's name for the current units, and two buttons that open or share the
 * store address. Text colors come from the screen's display settings. Both buttons go through
 * open, which swallows any failure to start the target.
 */
package app.weather;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * The last card: the app's name and version, the weather provider, and buttons to rate the app
 * on its store page and to share that page.
 */
final class AppInfoCard extends ForecastSectionBase {

    AppInfoCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void refresh() {
        // Nothing is done once the activity is gone or finishing, since its package manager and
        // startActivity are used below.
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        initLayout(R.id.cl_appinfo);
        // Stays empty if the package lookup fails, so the name is then shown with a trailing
        // space.
        String version = "";
        try {
            version = screenState.activity.getPackageManager().getPackageInfo(screenState.activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView name = rootView.findViewById(R.id.appinfo_version);
        name.setTextColor(screenState.displaySettings.textColor);
        name.setText(screenState.resources.getString(R.string.app_name) + " " + version);
        TextView provider = rootView.findViewById(R.id.appinfo_provider);
        provider.setTextColor(screenState.displaySettings.textColor);
        provider.setText(screenState.resources.getString(R.string.wcv_data_provider, TextFormat.getProviderName(screenState.units)));

        // Built once per refresh and captured by both click listeners.
        String storeUrl = WindUnitConverter.buildPlayStoreUrl(screenState.activity);
        rootView.findViewById(R.id.btnRate).setOnClickListener(v -> open(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))));
        // Share sends the store address as plain text through the system chooser, titled with the
        // share string.
        rootView.findViewById(R.id.btnShare).setOnClickListener(v -> open(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, storeUrl),
                screenState.resources.getString(R.string.menu_share_weather))));
    }

    private void open(Intent intent) {
        try {
            // Any exception here, such as there being no app to handle the intent, is printed and
            // otherwise ignored.
            screenState.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
