package app.weather;

import android.content.Context;
import android.os.Build;

/**
 * Whether the widget's clock views need their text set by hand on each update.
 */
public final class WidgetTimeUtils {

    private WidgetTimeUtils() {
    }

    /**
     * TextClock, which keeps the clock views ticking and takes the format and time zone, can be
     * used in widgets from API 17 on; before that the texts are computed at each update.
     */
    public static boolean needsStaticTime(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
