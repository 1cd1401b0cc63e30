/*
 * Holds one font choice as a typeface family name plus a display label, and picks the widget time
 * layout for the saved font. createWidgetViews reads the fontname preference. It returns
 * RemoteViews built from the hour or the minute layout of that font. Each of sans-serif,
 * sans-serif-light, sans-serif-thin and custom-bold has its own pair of layouts.
 */
package com.zalrotra.d3flipclockweather.skinning.fonts;

import android.content.Context;
import android.widget.RemoteViews;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.PreferenceStore;

@SuppressWarnings("deprecation")
public final class FontItem {

    /**
     * Text shown under the preview in the selection list.
     */
    String label;
    /**
     * Passed to Typeface.create and stored as the fontname preference. FontAdapter handles the
     * custom- names itself instead of passing them as family names.
     */
    public String name;

    /**
     * Takes the name first and then the label.
     */
    FontItem(String s, String l1) {
        name = s;
        label = l1;
    }

    /*
     * create remote views for a font
     */
    public static RemoteViews createWidgetViews(Context context, PreferenceStore pref, boolean isHour) {

        RemoteViews views;

        // An unset preference reads as the empty string, which falls through to the default
        // branch.
        String fontName = pref.getString(context, "fontname", "");
        switch (fontName) {
            case "sans-serif": {
                if (isHour) {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_normal_hour);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_normal_min);
                }
                break;
            }
            case "sans-serif-light": {
                if (isHour) {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_light_hour);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_light_min);
                }
                break;
            }
            case "sans-serif-thin": {
                if (isHour) {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_thin_hour);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_thin_min);
                }
                break;
            }
            case "custom-bold": {
                if (isHour) {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_bold_hour);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_bold_min);
                }
                break;
            }
            // Unknown names, the empty default and custom-bold-thin all use the light layouts.
            default: {
                if (isHour) {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_light_hour);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.wd_inc_time_light_min);
                }
            }
        }

        return views;
    }
}
