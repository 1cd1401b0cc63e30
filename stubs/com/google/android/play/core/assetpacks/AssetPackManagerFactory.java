/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery), which the registry
 * does not serve: only the members the app calls. A pack counts as installed when the folder
 * <files dir>/assetpacks/<pack name>/assets exists (put there by hand or by a test); otherwise it
 * is absent, as on a phone that has not downloaded it.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {

    private static AssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new AssetPackManager(applicationContext.getApplicationContext());
        }
        return instance;
    }

    private AssetPackManagerFactory() {
    }
}
