package com.zalrotra.d3flipclockweather.skinning.weatherbackgrounds.preview.ui

import android.view.ViewTreeObserver
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zalrotra.d3flipclockweather.premium.R

/**
 * Loads the preview image of the theme ("themeUrl" extra) into previewContent at the size the
 * layout gave it. Layout passes that keep the size load nothing new.
 */
class ThemeLayoutListener(private val activity: PreviewThemeActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {

    private var loadedWidth = 0
    private var loadedHeight = 0

    override fun onGlobalLayout() {
        val content = activity.findViewById<ImageView>(R.id.previewContent) ?: return
        val width = content.width
        val height = content.height
        if (width <= 0 || height <= 0 || (width == loadedWidth && height == loadedHeight)) return
        if (activity.isFinishing || activity.isDestroyed) return
        loadedWidth = width
        loadedHeight = height
        Glide.with(activity)
            .load(activity.intent.getStringExtra("themeUrl"))
            .override(width, height)
            .centerCrop()
            .into(content)
    }
}
