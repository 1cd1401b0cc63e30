package com.zalrotra.d3flipclockweather.skinning.themes;

/**
 * Told when ApplyThemeTask has copied a skin's images.
 */
interface SkinSelectionListener {
    void onSkinApplied();
}
