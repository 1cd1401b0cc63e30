package core;

import android.content.Context;

import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

/**
 * Tells whether a background pack, delivered as an asset pack module, is on the device.
 */
public final class ModuleChecker {

    private final Context context;

    public ModuleChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isModuleAvailable(String moduleName) {
        if (moduleName == null || moduleName.isEmpty()) {
            return false;
        }
        return AssetPackManagerFactory.getInstance(context).getPackLocation(moduleName) != null;
    }
}
