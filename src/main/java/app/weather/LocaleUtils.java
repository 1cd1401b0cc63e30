package app.weather;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Locale of the "weatherLanguage" setting.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The locale of a language tag such as "de" or "pt_BR"; an empty tag gives the system's
     * locale (not Locale.getDefault, which an earlier call may have changed).
     */
    public static Locale getLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Locale.forLanguageTag(language.replace('_', '-'));
    }
}
