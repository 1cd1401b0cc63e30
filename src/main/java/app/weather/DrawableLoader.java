package app.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Drawables looked up by name, in this app or in an installed icon or theme package.
 */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    /**
     * The drawable called name in packageName (this app when empty); null when the package is not
     * installed or has no such drawable.
     */
    public static Drawable loadNamedDrawable(Context context, String name, String packageName) {
        Resources res = ResourceHelper.getResources(context, packageName);
        if (res == null) {
            return null;
        }
        String pkg = packageName == null || packageName.isEmpty() ? context.getPackageName() : packageName;
        int id = res.getIdentifier(name, "drawable", pkg);
        return id == 0 ? null : res.getDrawable(id, null);
    }
}
