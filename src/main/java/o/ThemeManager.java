package o;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * The colours of the forecast screens, which draw their text over the weather background.
 */
public final class ThemeManager {

    private ThemeManager() {
    }

    public static ThemeColors getThemeColors(Context context) {
        return new ThemeColors(ContextCompat.getColor(context, R.color.fc_label_color),
                ContextCompat.getColor(context, R.color.fc_value_color));
    }
}
