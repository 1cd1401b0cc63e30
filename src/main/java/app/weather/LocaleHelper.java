package app.weather;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Wraps a context in the language the user picked in the settings ("weatherLanguage"): a language
 * tag such as "de" or "pt-BR". An empty or null tag keeps the system language.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static Context wrapContext(Context base, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return base;
        }
        Locale locale = Locale.forLanguageTag(languageCode.replace('_', '-'));
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
