/*
 * Builds the about screen: it loads a banner ad, fills in the app name, version and contact text,
 * picks a weather-provider logo, and gives every tappable view one shared ClickHandler. The static
 * onViewClicked dispatches on the clicked view's id. Most ids open a web page or store listing
 * through an ACTION_VIEW intent, the email entry starts a feedback message, and the OK id closes
 * the screen. Tapping the logo five times flips the "logActivity" preference, and showVersionInfo
 * reads that flag back to add or drop a debug marker on the version line, so the change shows at
 * once.
 */
package com.zalrotra.d3flipclockweather;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.lang.ref.WeakReference;

import app.weather.AdContainer;
import app.weather.AdLoader;
import app.weather.AdManager;
import app.weather.AppLogger2;
import app.weather.PreferenceStore;
import app.weather.BaseActivity;
import app.weather.ClickHandler;
import app.weather.FeedbackEmailHelper;
import app.weather.NavigationClickListener;
import app.weather.RemoteConfigManager;
import app.weather.WindUnitConverter;

public class About extends BaseActivity {
    /**
     * Value that tapCount is reset to after the logo toggle fires.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Counts logo taps since the last toggle; it belongs to this activity instance, so a newly
     * opened screen starts again at 0.
     */
    int tapCount = 0;

    /**
     * A single listener instance, shared by every clickable view wired up in onCreate.
     */
    private final ClickHandler clickListener = new ClickHandler(this, 1);

    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
        setSupportActionBar(getToolbar());
        setShowNavigation(true);
        setNavigationTarget(
                getResources().getString(R.string.about_widget)
        );

        getToolbar().setNavigationOnClickListener(
                new NavigationClickListener(this, 5)
        );

        AdManager.getInstance();
        AdContainer.Builder builder = new AdContainer.Builder(
                this
        );
        // The ad loader gets the activity only through a WeakReference, and the banner goes into
        // the adLayout container.
        builder.setActivity(new WeakReference<>(this));
        builder.setContainerId(R.id.adLayout);
        builder.setAdUnitId("BANNER_GENERAL");
        AdLoader.loadBanner(builder.build());

        // The logo is looked up by the image id from the androidx.transition R class, and
        // onViewClicked compares against that same id, so the two must stay in step.
        ImageView imgLogo =this.findViewById(androidx.transition.R.id.image);
        TextView textAuthor = findViewById(R.id.textAuthor);
        TextView textWeb = this.findViewById(R.id.textWebsite);

        TextView textPrivacyPolicy = this.findViewById(R.id.textPrivacyPolicy);
        TextView textEULA = this.findViewById(R.id.textEULA);
        TextView textCredits = this.findViewById(R.id.textCredits);
        TextView textEmail = this.findViewById(R.id.textEmail);
        TextView textGooglePlay = this.findViewById(R.id.textGooglePlay);
        TextView textBlog = findViewById(R.id.textBlog);
        // The blog entry is hidden, although it still gets the shared listener and its text below.
        textBlog.setVisibility(View.GONE);

        TextView textTwitter = this.findViewById(R.id.textTwitter);
        TextView textFacebook = this.findViewById(R.id.textFacebook);

        ImageView imgTwitter = findViewById(R.id.imgTwitter);
        ImageView imgFacebook = findViewById(R.id.imgFacebook);
        ImageView imgWeatherProvider = findViewById(R.id.imgWeatherProvider);

        imgLogo.setOnClickListener(clickListener);
        textGooglePlay.setOnClickListener(clickListener);
        textEmail.setOnClickListener(clickListener);
        textBlog.setOnClickListener(clickListener);
        textWeb.setOnClickListener(clickListener);

        textTwitter.setOnClickListener(clickListener);
        textFacebook.setOnClickListener(clickListener);
        imgTwitter.setOnClickListener(clickListener);
        imgFacebook.setOnClickListener(clickListener);

        textPrivacyPolicy.setOnClickListener(clickListener);
        textEULA.setOnClickListener(clickListener);
        textCredits.setOnClickListener(clickListener);

        // Text setup and the version lookup share one try, so an exception skips the remaining
        // setText calls but not the logo setup below.
        try {
            textGooglePlay.setText(
                    getApplicationContext().getString(
                            R.string.app_name
                    ) +
                    " on " + getString(R.string.store_name)
            );
            showVersionInfo();
            textAuthor.setText("Example Studio");
            textBlog.setText("Example Studio blog");
            textWeb.setText("Example Studio");
            textEmail.setText("Email: support@studio.example");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //setup weather provider logo
        if (imgWeatherProvider != null) {
            // Provider codes 6, 2 and 7 each select a logo, and any other code falls back to the
            // same logo as 7; the provider is read again for each comparison.
            if (ApplicationUtilities.getDataProvider(this) == 6) {
                imgWeatherProvider.setImageResource(R.drawable.metno_logo);
            } else if (ApplicationUtilities.getDataProvider(this) == 2) {
                imgWeatherProvider.setImageResource(R.drawable.owm_logo);
            } else if (ApplicationUtilities.getDataProvider(this) == 7) {
                imgWeatherProvider.setImageResource(R.drawable.foreca_logo);
            } else {
                imgWeatherProvider.setImageResource(R.drawable.foreca_logo);
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        setSupportActionBar(null);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, closes the screen and is reported as handled.
        finish();
        return true;
    }


    @SuppressLint("SetTextI18n")
    private void showVersionInfo() {

        try {
            // Example: name "Clock", version "2.1", logging on and alpha off give "Clock version
            // 2.1  [DBG]", with two spaces because a plain space comes before the marker's own
            // leading space. With both flags off the line ends in a single trailing space. If the
            // package lookup fails, the text view keeps its layout text.
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appName = getApplicationContext().getString(R.string.app_name);
            boolean loggingEnabled = PreferenceStore.getInstance().getBoolean(this, "logActivity", false);
            boolean alphaFeaturesEnabled = PreferenceStore.getInstance().getBoolean(this, "alpha_features_enabled", false);

            TextView tv = findViewById(R.id.textVersion);
            tv.setText(appName + " version " + packageInfo.versionName +
                    "" +
                    " " + (loggingEnabled ? " [DBG]" : "") +
                    (alphaFeaturesEnabled ? " [A]" : ""));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void onViewClicked(About about, View view) {
        about.getClass();
        if(view.getId() == androidx.transition.R.id.image) {
            // toggle logging after 5 taps
            about.tapCount++;
            // On the fifth tap the stored flag is inverted, logged, saved and copied into
            // WindUnitConverter.isReady. The count then resets and the version line is redrawn to
            // show or drop the [DBG] marker.
            if (about.tapCount >= 5) {
                boolean loggingEnabled = !PreferenceStore.getInstance().getBoolean(about, "logActivity", false);
                AppLogger2.logAsync(about, "Logging " + (loggingEnabled ? "enabled" : "disabled"));
                PreferenceStore.getInstance().putBoolean(about, "logActivity", loggingEnabled);
                WindUnitConverter.isReady = loggingEnabled;
                about.tapCount = DEFAULT_VALUE;
                about.showVersionInfo();
            }
        } else if (view.getId() == R.id.textGooglePlay) {
            // The store link is built at run time from the application context rather than written
            // here as a fixed address.
            String appUrl = WindUnitConverter.buildPlayStoreUrl(about.getApplicationContext());
            Uri parse = Uri.parse(appUrl);
            Intent viewIntent = new Intent("android.intent.action.VIEW", parse);
            about.startActivity(viewIntent);
        } else if (view.getId() == R.id.textBlog) {
            // Each page entry from here on opens a fixed web address in whatever app handles
            // ACTION_VIEW for it.
            String webAddress = "https://www.studio.example/blog.php";
            Uri parse = Uri.parse(webAddress);
            Intent viewIntent = new Intent("android.intent.action.VIEW", parse);
            about.startActivity(viewIntent);
        } else if (view.getId() == R.id.textWebsite) {
            String webAddress = "https://www.studio.example";
            Uri parse = Uri.parse(webAddress);
            Intent viewIntent = new Intent("android.intent.action.VIEW", parse);
            about.startActivity(viewIntent);
        } else if (view.getId() == R.id.textPrivacyPolicy) {
            String webAddress = "https://www.studio.example/privacy_policy.php";
            Uri parse = Uri.parse(webAddress);
            Intent viewIntent = new Intent("android.intent.action.VIEW", parse);
            about.startActivity(viewIntent);
        } else if (view.getId() == R.id.textEULA) {
            String webAddress = "https://www.studio.example/eula.html";
            Uri parse = Uri.parse(webAddress);
            Intent viewIntent = new Intent("android.intent.action.VIEW", parse);
            about.startActivity(viewIntent);
        } else if (view.getId() == R.id.textCredits) {
            String webAddress = "https://www.studio.example/copyright.html";
            Uri parse = Uri.parse(webAddress);
            Intent viewIntent = new Intent("android.intent.action.VIEW", parse);
            about.startActivity(viewIntent);
        } else if (view.getId() == R.id.textEmail) {
            FeedbackEmailHelper.sendFeedbackEmail(about);
        } else if(view.getId() == R.id.textTwitter || view.getId() == R.id.imgTwitter) {
            String url = "https://twitter.com/intent/user?screen_name=examplestudio";
            Uri parse = Uri.parse(url);
            Intent viewIntent = new Intent("android.intent.action.VIEW", parse);
            about.startActivity(viewIntent);
        } else if(view.getId() == R.id.textFacebook || view.getId() == R.id.imgFacebook) {
            // This address is taken from RemoteConfigManager rather than fixed in code.
            String url = RemoteConfigManager.getInstance().getFacebookUrl();
            Uri parse = Uri.parse(url);
            Intent viewIntent = new Intent("android.intent.action.VIEW", parse);
            about.startActivity(viewIntent);
        } else if (view.getId() == R.id.btnOk) {
            about.finish();
        }
    }
}
