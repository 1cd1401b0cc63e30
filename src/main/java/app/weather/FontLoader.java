package app.weather;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces by font file name ("roboto-medium.ttf"), each created once. A file the app's assets
 * (root or "fonts/") do not hold gives the system family of the same weight.
 */
public final class FontLoader {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = CACHE.get(fontName);
        if (typeface == null) {
            typeface = createFromAssets(context, fontName);
            if (typeface == null) {
                typeface = Typeface.create(systemFamily(fontName), Typeface.NORMAL);
            }
            CACHE.put(fontName, typeface);
        }
        return typeface;
    }

    private static Typeface createFromAssets(Context context, String fontName) {
        for (String path : new String[]{fontName, "fonts/" + fontName}) {
            try {
                return Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                // not in the assets under this path
            }
        }
        return null;
    }

    private static String systemFamily(String fontName) {
        String name = fontName == null ? "" : fontName.toLowerCase();
        if (name.contains("thin")) return "sans-serif-thin";
        if (name.contains("light")) return "sans-serif-light";
        if (name.contains("medium")) return "sans-serif-medium";
        if (name.contains("condensed")) return "sans-serif-condensed";
        return "sans-serif";
    }
}
