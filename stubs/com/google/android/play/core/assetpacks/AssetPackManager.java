/*
 * Stand-in for Play Asset Delivery's AssetPackManager (see AssetPackManagerFactory): installed
 * packs are folders under <files dir>/assetpacks.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.io.File;

public class AssetPackManager {

    private final Context context;

    AssetPackManager(Context context) {
        this.context = context;
    }

    /**
     * Where the pack is stored, or null when it is not installed.
     */
    public AssetPackLocation getPackLocation(String packName) {
        if (packName == null || packName.isEmpty()) {
            return null;
        }
        File pack = new File(new File(context.getFilesDir(), "assetpacks"), packName);
        File assets = new File(pack, "assets");
        return assets.isDirectory() ? new AssetPackLocation(assets.getAbsolutePath()) : null;
    }
}
