package app.weather;

import android.content.Context;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * The colours of the premium screens for one subscription style (remote "subscription_style").
 * Style 2 is the dark one; the style number is also the carousel's animation background
 * (0 cloudy day, 1 partly cloudy, 2 dark day).
 */
public final class PremiumTheme {

    private final int iconColor;
    private final int accentColor;
    private final int textColor;
    private final int infoTextColor;
    private final int highlightColor;
    private final int carouselBackground;

    public PremiumTheme(Context context, int style) {
        final boolean dark = style == 2;
        iconColor = context.getColor(dark ? R.color.premium_dark_icon : R.color.premium_light_icon);
        accentColor = context.getColor(dark ? R.color.premium_dark_accent : R.color.premium_light_accent);
        textColor = context.getColor(dark ? R.color.premium_dark_text : R.color.premium_light_text);
        infoTextColor = context.getColor(dark ? R.color.premium_dark_info_text : R.color.premium_light_info_text);
        highlightColor = context.getColor(R.color.premium_highlight);
        carouselBackground = style;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getInfoTextColor() {
        return infoTextColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getCarouselBackground() {
        return carouselBackground;
    }
}
