package app.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Resources looked up by name, in this app or in an installed theme package.
 */
public final class ResourceHelper {

    /**
     * The string resource name of packageName; null when the package is not installed or has no
     * such string.
     */
    public static String getString(Context context, String packageName, String name) {
        Resources res = getResources(context, packageName);
        if (res == null) return null;
        int id = res.getIdentifier(name, "string", packageOf(context, packageName));
        return id == 0 ? null : res.getString(id);
    }

    /**
     * The dimension resource name of packageName in pixels; 0 when it is missing.
     */
    public static int getDimension(Context context, String packageName, String name) {
        Resources res = getResources(context, packageName);
        if (res == null) return 0;
        int id = res.getIdentifier(name, "dimen", packageOf(context, packageName));
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    private static String packageOf(Context context, String packageName) {
        return packageName == null || packageName.isEmpty() ? context.getPackageName() : packageName;
    }

    static Resources getResources(Context context, String packageName) {
        String pkg = packageOf(context, packageName);
        if (pkg.equals(context.getPackageName())) {
            return context.getResources();
        }
        try {
            return context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
