package app.weather

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * An image moving in the band left..right, top..bottom of a view: reset() places it, update()
 * moves it one frame and draw() paints it at x, y. direction 0 drifts right, else left; stepBase
 * is the fall per frame (0 lets the sprite pick it); maxAlpha its starting alpha.
 */
abstract class Sprite(val context: Context, left: Int, top: Int, right: Int, bottom: Int) {
    var x = 0f
    var y = 0f
    val width = right - left
    val topBound = top
    val bottomBound = bottom
    var bitmap: Bitmap? = null
    val bitmapHeight: Int
        get() = bitmap?.height ?: 0
    var direction = 0
    var stepBase = 0
    var maxAlpha = 255
    var frame = 0

    abstract fun reset()

    abstract fun update()

    abstract fun draw(canvas: Canvas)
}
