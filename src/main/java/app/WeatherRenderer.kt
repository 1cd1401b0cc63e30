package app

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import app.weather.AnimationSpec
import app.weather.ResourceLoader
import app.weather.WeatherAnimationConfig

/**
 * Draws an animated background: the main background image scaled to cover the view, a dark veil
 * in night mode, then the config's layers back to front. update() moves the layers one frame; it
 * runs off the UI thread, so it and draw() take turns on this object. The layers follow the
 * hosting activity's pause and resume when it is a LifecycleOwner.
 */
class WeatherRenderer(private val context: Context, private val activity: Activity?, private val packageName: String) {

    private var width = 0
    private var height = 0
    private var nightMode = false
    private var animation: WeatherAnimationConfig? = null
    private var background: Bitmap? = null
    private var layers: List<AnimationSpec> = emptyList()

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val nightPaint = Paint().apply { color = Color.argb(110, 0, 0, 20) }
    private val rect = RectF()

    @Synchronized
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        for (layer in layers) layer.setSize(width, height)
    }

    @Synchronized
    fun setAnimation(animation: WeatherAnimationConfig) {
        val owner = activity as? LifecycleOwner
        for (layer in layers) owner?.lifecycle?.removeObserver(layer)
        this.animation = animation
        layers = animation.layers()
        for (layer in layers) {
            layer.setSize(width, height)
            owner?.lifecycle?.addObserver(layer)
        }
        // the theme package named by the config, else the one the view was given
        val module = if (TextUtils.isEmpty(animation.moduleName)) packageName else animation.moduleName
        background = ResourceLoader(context, module).loadBitmap(animation.assetPath, animation.mainBackground)
    }

    @Synchronized
    fun setNightMode(nightMode: Boolean) {
        this.nightMode = nightMode
    }

    @Synchronized
    fun update() {
        for (layer in layers) layer.update()
    }

    @Synchronized
    fun draw(canvas: Canvas) {
        background?.let {
            // center crop: the image covers the view and keeps its aspect ratio
            val scale = Math.max(width.toFloat() / it.width, height.toFloat() / it.height)
            val w = it.width * scale
            val h = it.height * scale
            rect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
            canvas.drawBitmap(it, null, rect, bitmapPaint)
        }
        if (nightMode) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), nightPaint)
        for (layer in layers) layer.draw(canvas)
    }
}
