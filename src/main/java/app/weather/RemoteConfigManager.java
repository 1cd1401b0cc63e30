/*
 * Lazily created singleton that wraps Firebase Remote Config and turns its keys into typed
 * settings. Creating the instance gets the FirebaseRemoteConfig object and starts one fetch. Until
 * a fetch activates, getters see previously activated values or the in-app defaults from
 * remote_config_defaults. Most getters return the raw string, boolean or long for one key. A few
 * parse structured values: getFlagValue reads "name:value" lists and getRefreshIntervalMinutes
 * picks a per-provider entry, while other getters clamp or substitute values. Every getter
 * dereferences remoteConfig, so it must have been set by the constructor.
 */
package app.weather;

import com.zalrotra.d3flipclockweather.premium.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public final class RemoteConfigManager {

    /**
     * Created on the first getInstance call; because getInstance is synchronized, concurrent first
     * calls cannot build two instances.
     */
    private static RemoteConfigManager instance;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * fetching is true from the start of fetchAndActivate until its completion listener runs;
     * fetched becomes true only when that task succeeds.
     */
    private boolean fetched = false;
    private boolean fetching = false;

    // Obtains the remote config and starts a fetch if none is running
    public RemoteConfigManager() {
        // Exceptions from getting or configuring Firebase are caught, so they do not propagate out
        // of the constructor.
        try {
            if (remoteConfig == null) {
                remoteConfig = FirebaseRemoteConfig.getInstance();
                fetched = false;
            }
            if (!fetched && !fetching) {
                fetchRemoteConfig();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Get the singleton instance of the RemoteConfigManager
    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            // The constructor starts the first fetch, so the fetch begins on whichever thread
            // first calls getInstance.
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    // Fetch remote config data from the server
    public final void fetchRemoteConfig() {
        if (remoteConfig == null) {
            return;
        }
        // With a minimum interval of 3600 seconds, a fetch within an hour of the last successful
        // one is served from Firebase's cache instead of the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // Getters return these XML defaults for any key the server has not supplied.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        fetching = true;

        // The completion listener is registered without an executor, so it runs on the main
        // thread. It clears fetching whether the task succeeded or failed.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    fetching = false;
                    if (task.isSuccessful()) {
                        task.getResult();
                        fetched = true;
                    }
                });
    }

    public final boolean isAppUseDetailedLocation() {
        // Goes through getFlagValue, so the setting is on only when the first well-formed "3df"
        // entry has the value 1.
        return getFlagValue("app_use_detailed_location") == 1;
    }

    public final String getWeatherIconsJsonV2() {
        return remoteConfig.getString("weather_icons_json_v2");
    }

    public final boolean isForceAppOpenOnCreate() {
        return remoteConfig.getBoolean("ad_force_appopen_on_create");
    }

    public final boolean isUseOwmOneCallApi2() {
        return remoteConfig.getBoolean("use_owm_one_call_api_2");
    }

    public final String getNewForecaRadarBaseUrl() {
        return remoteConfig.getString("app_new_foreca_radar_base_url");
    }

    public final long getAdMaxCacheMinutes() {
        return remoteConfig.getLong("ad_max_cache_minutes");
    }

    public final long getAdPremiumBannerDisplayMillis() {
        return remoteConfig.getLong("ad_premium_banner_display_millis");
    }

    public final int getAniBgTrialMaxTrials() {
        // The cast keeps only the low 32 bits, so a long outside the int range comes out wrapped;
        // the same holds for the other (int) getters.
        return (int) remoteConfig.getLong("ani_bg_trial_max_trials");
    }

    public final String getNewForecaRadarApiPass() {
        return remoteConfig.getString("app_new_foreca_radar_api_pass");
    }

    public final String getNewForecaRadarApiUser() {
        return remoteConfig.getString("app_new_foreca_radar_api_user");
    }

    public final String getPrivacyPolicyVersion() {
        return remoteConfig.getString("app_privacy_policy_version");
    }

    /**
     * Values below 15 minutes are raised to 15; for example, 5 gives 15 and 30 stays 30.
     */
    public final int getManualWeatherRefreshPeriod() {
        long minutes = remoteConfig.getLong("manual_weather_refresh_period");
        if (minutes < 15) {
            return 15;
        } else {
            return (int) minutes;
        }
    }

    public final long getGeocoderCacheMinutes() {
        return remoteConfig.getLong("app_geocoder_cache_minutes");
    }

    public final String getLocationIqSearchBaseUrl() {
        // Turns an escaped "&amp;" in the stored URL back into "&".
        return remoteConfig.getString("app_location_iq_search_base_url").replace("&amp;", "&");
    }

    public final long getTryFeatureTimerSeconds() {
        return remoteConfig.getLong("try_feature_timer_seconds");
    }

    public final String getSubscriptionStyle() {
        return remoteConfig.getString("subscription_style");
    }

    public final int getSevereAlertsCacheMinutes() {
        return (int) remoteConfig.getLong("severe_alerts_cache_minutes");
    }

    public final String getForecaRadarApiKey() {
        return remoteConfig.getString("app_foreca_radar_api_key");
    }

    public final String getForecaBaseUrl() {
        return remoteConfig.getString("foreca_base_url");
    }

    public final String getForecaAuthKey() {
        return remoteConfig.getString("app_foreca_auth_key");
    }

    public final String getOwmWeatherMapsUrl() {
        return remoteConfig.getString("app_owm_weather_maps_url");
    }

    public final String getTimezoneProviders() {
        String s = remoteConfig.getString("timezone_providers");
        // getString returns "" for a key with no remote or default value, so an unset or blank
        // entry falls back to "FCA".
        if (s.trim().equals("")) {
            s = "FCA";
        }
        return s;
    }

    public final int getLocationAccuracyDecimals() {
        return (int) remoteConfig.getLong("location_accuracy_decimals");
    }

    public final String getLocationIqKey() {
        return remoteConfig.getString("app_location_iq_key");
    }

    public final boolean isDisplayInitialSetup() {
        return remoteConfig.getBoolean("display_initial_setup");
    }

    public final String getAdAppExitNadCustomColors() {
        return remoteConfig.getString("ad_app_exit_nad_custom_colors");
    }

    public final boolean isEnableNwsServer() {
        return remoteConfig.getBoolean("enable_nws_server");
    }

    public final String getAdNadCustomColors() {
        // Expects exactly two parts around one "^", with the first part containing "3df" in any
        // case. For example, "3DF^abc" gives "abc", while "abc" alone or "x^abc" gives null.
        String remote = remoteConfig.getString("ad_nad_custom_colors");
        String[] varArr = remote.split("\\^");
        if (varArr.length != 2) return null;
        if (!varArr[0].toLowerCase().contains("3df")) return null;
        return varArr[1];
    }

    public final String getOwmKey() {
        return remoteConfig.getString("app_owm_key");
    }

    public final boolean isUseCoroutines() {
        return getFlagValue("use_coroutines") == 1;
    }

    public final int getLocationAutocompleteThreshold() {
        return (int) remoteConfig.getLong("location_autocomplete_threshold");
    }

    /** Extra query parameters for the place autocomplete search ("" for none). */
    public final String getPlacesSearchOptions() {
        return remoteConfig.getString("places_search_options");
    }

    public final String getLocationIqBaseUrl() {
        // Applies the same "&amp;" to "&" replacement as the search URL getter.
        return remoteConfig.getString("app_location_iq_base_url").replace("&amp;", "&");
    }

    public final int getPremiumSubscriptionActivityFlag() {
        return (int) remoteConfig.getLong("premium_subscription_activity_flag");
    }

    public final boolean isUseBestLocationFunction() {
        return remoteConfig.getBoolean("use_best_location_function");
    }

    public final boolean isAbShowRadarOnMain() {
        return remoteConfig.getBoolean("ab_show_radar_on_main");
    }

    public final String getTruewayBaseUrl() {
        return remoteConfig.getString("trueway_base_url");
    }

    public final String getTruewayApiKey() {
        return remoteConfig.getString("trueway_api_key");
    }

    public final boolean isShowLocationPermissionInfoScreen() {
        return remoteConfig.getBoolean("show_location_permission_info_screen");
    }

    public final int getHurricaneCachingMinutes() {
        return (int) remoteConfig.getLong("hurricane_caching_minutes");
    }

    public final int getMinuteForecastCachingPeriod() {
        return (int) remoteConfig.getLong("minute_forecast_caching_period");
    }

    public final String getAerisClientId() {
        return remoteConfig.getString("aeris_client_id");
    }

    public final int getLocationUpdatePeriodMinutes() {
        return (int) remoteConfig.getLong("app_location_update_period_minutes");
    }

    public final boolean isEnableAerisAlerts() {
        return remoteConfig.getBoolean("enable_aeris_alerts");
    }

    // Looks up "name:minutes" entries separated by ';' and returns the one for the provider, at least 30
    public final int getRefreshIntervalMinutes(int provider, int def, String key) {
        try {
            // Matching is by prefix on the lowercased entry, so the first entry whose name starts
            // with the provider name wins.
            String filter = TextFormat.getProviderName(provider).toLowerCase();
            String rInterval = remoteConfig.getString(key).replace(" ", "");
            // For example, with "abc:20; xyz:45" and a provider named "xyz", the spaces are
            // stripped, "xyz:45" matches and 45 is returned; a match on "abc:20" would be raised
            // to 30. A matching entry without ":" or with a non-numeric value throws inside the
            // try, and the default is returned.
            String[] parts = rInterval.split(";");
            for (String part : parts) {
                if (part == null) continue;
                if (part.toLowerCase().startsWith(filter)) {
                    // Takes the text after the first colon, up to any second colon.
                    String newKey = part.split(":")[1];
                    int r = Integer.parseInt(newKey);
                    if (r < 30) r = 30;
                    return r;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public final long getAutocompleteRequestDelay() {
        // Delays under 10 ms are replaced by 100, not by 10; for example, 0 gives 100 and 50 stays
        // 50.
        long ms = remoteConfig.getLong("autocomplete_request_delay");
        if (ms < 10) {
            return 100;
        }
        return ms;
    }

    public final boolean isUseRetrofit() {
        return getFlagValue("use_retrofit") == 1;
    }

    public final boolean isTryPremiumFeatureWithAd() {
        return remoteConfig.getBoolean("try_premium_feature_with_ad");
    }

    public final boolean isEnableAerisApi() {
        return remoteConfig.getBoolean("enable_aeris_api");
    }

    public final boolean isUseLocationAutocomplete() {
        return getFlagValue("use_location_autocomplete") == 1;
    }

    public final int[] getPremiumTrialColors() {
        String rValue = remoteConfig.getString("premium_trial_colors");
        // An empty value splits into one empty part and yields {0}. A value made only of ";"
        // splits into no parts and yields null.
        String[] parts = rValue.split(";");
        int[] result = null;
        try {
            if (parts.length > 0) {
                result = new int[parts.length];
                int i = 0;
                for (String part : parts) {
                    // Parts of six or more characters go to AppLogger2.parseColor and shorter ones
                    // are parsed as decimal ints. Empty parts leave their slot at 0.
                    if (part.length() >= 6) {
                        result[i] = AppLogger2.parseColor(part);
                    } else if (part.length() > 0) {
                        result[i] = Integer.parseInt(part);
                    }
                    i++;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final boolean isDisplayAppExitAds() {
        return getFlagValue("display_app_exit_ads") == 1;
    }

    // Reads comma-separated "name:value" entries and returns the value of the first
    // well-formed entry containing "3df", or 0
    private int getFlagValue(String key) {
        // For example, " ABC:0, 3DF:1" is lowercased and stripped to "abc:0,3df:1", and the part
        // "3df:1" splits into two pieces, so 1 is returned. A matching part with more or fewer
        // than one ":" is skipped, while a non-numeric value ends the search with 0.
        try {
            String rValue = remoteConfig.getString(key);
            rValue = rValue.toLowerCase();
            rValue = rValue.replace(" ", "");
            String[] parts = rValue.split(",");
            for (String part : parts) {
                if (part.contains("3df")) {
                    String[] flags = part.split(":");
                    if (flags.length == 2) {
                        return Integer.parseInt(flags[1].trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final long getDefaultWxRefreshMinutes() {
        return remoteConfig.getLong("app_default_wx_refresh_minutes");
    }

    public final String getFacebookUrl() {
        return remoteConfig.getString("app_facebook_url");
    }

    public final int getAirQualityCachingMinutes() {
        return (int) remoteConfig.getLong("air_quality_caching_minutes");
    }

    public final String getAerisClientSecret() {
        return remoteConfig.getString("aeris_client_secret");
    }

    public final long getRadarTileCachingPeriod() {
        return remoteConfig.getLong("app_radar_tile_caching_period");
    }

    public final long getRatingLaunchesUntilPrompt() {
        return remoteConfig.getLong("rating_launches_until_prompt");
    }

    public final long getRatingDaysUntilPrompt() {
        return remoteConfig.getLong("rating_days_until_prompt");
    }

    public final boolean isAdBannerDisplayInSettings() {
        return getFlagValue("ad_banner_display_in_settings") == 1;
    }

    public final boolean isDisplayAppOpenAdsV2() {
        return getFlagValue("display_app_open_ads_v2") == 1;
    }

    public final boolean isTryPremiumFeatureOnSetup() {
        return remoteConfig.getBoolean("try_premium_feature_on_setup");
    }

    public final int getAppOpenAdsPercentage() {
        return (int) remoteConfig.getLong("app_open_ads_percentage");
    }

    public final long getLaunchesUntilAppOpen() {
        return remoteConfig.getLong("app_launches_until_app_open");
    }

    public final String getMetNoUserAgent() {
        return remoteConfig.getString("met_no_user_agent");
    }

    public final boolean isAppExtendedRating() {
        return getFlagValue("app_extended_rating") == 1;
    }

    public final int getPremiumIconsTrialMaxTrials() {
        return (int) remoteConfig.getLong("premium_icons_trial_max_trials");
    }

    public final boolean isUseRewardedInterstitialAds() {
        return remoteConfig.getBoolean("use_rewarded_interstitial_ads");
    }

    public final int getPremiumIconTrialPeriodHours() {
        return (int) remoteConfig.getLong("premium_icon_trial_period_hours");
    }

    public final boolean isUseTruewayGeocoder() {
        return remoteConfig.getBoolean("use_trueway_geocoder");
    }

    public final int getForecaBackupServer() {
        return (int) remoteConfig.getLong("app_foreca_backup_server");
    }

    public final boolean isAppUseLocationIq() {
        // Unlike getFlagValue, this only checks that the raw value contains "3df",
        // case-sensitively and without reading any number.
        String rValue = remoteConfig.getString("app_use_location_iq");
        return rValue.contains("3df");
    }

    public final void readAdTrigger1() {
        remoteConfig.getLong("ad_is_trigger1");
    }

    public final boolean isAppOwmMapsV2() {
        return getFlagValue("app_owm_maps_v2") == 1;
    }

    public final boolean isEnableMinuteForecast() {
        // Read as a long, so only a stored value of exactly 1 turns the feature on.
        return remoteConfig.getLong("enable_minute_forecast") == 1;
    }

    public final int getAniBgTrialPeriodHours() {
        return (int) remoteConfig.getLong("ani_bg_trial_period_hours");
    }

    public final String getAnimatedBackgroundsJsonV2() {
        return remoteConfig.getString("animated_backgrounds_json_v2");
    }

    public final boolean isUseLocationAutocompleteOnSetup() {
        return getFlagValue("use_location_autocomplete_on_setup") == 1;
    }
}
