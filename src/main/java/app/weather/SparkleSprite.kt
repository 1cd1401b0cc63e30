/*
 * Animates one sparkle that falls, drifts sideways at a constant rate and fades near the bottom
 * bound, and reset restarts it once it passes that bound. draw skips while the bitmap is null.
 */
package app.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import java.util.Random

class SparkleSprite(
    context: Context, img: Int, left: Int, top: Int, right: Int, bottom: Int
) : Sprite(context, left, top, right, bottom) {
    private var alpha = 0f
    private var steps = 0
    private var driftX: Float = 0.0f
    private var fadeAlphaSteps: Float = 0f
    private var fade = false
    private val p = Paint()
    private val initSteps = ((Random().nextInt(15) + 100) * 35 / 100)

    override fun reset() {
        driftX = if (direction == 0)
            0.55f else
            -0.55f
        steps = ReportFormatter.clamp(stepBase, initSteps, 100, 1)
        alpha = maxAlpha.toFloat()
        fadeAlphaSteps = if (maxAlpha > 0) maxAlpha.toFloat() / (bitmapHeight / steps) else 1.0f
        fadeAlphaSteps *= 1.1f
        fade = false

        // nextInt throws for a bound of zero, so with no width x keeps its previous value.
        if (width > 0) {
            x = Random().nextInt(width).toFloat()
        }
        if (direction == 0) {
            x -= (width / 20)
        } else {
            x += (width / 20)
        }
        try {
            // The sparkle starts in the top three quarters of the space above the last bitmap
            // height: with bounds 0 and 500 and bitmapHeight 100, y falls in 0..299. A
            // non-positive range makes nextInt throw, and y falls back to 0.
            y =
                topBound.toFloat() + Random().nextInt(((bottomBound - topBound - bitmapHeight) * 3) / 4)
        } catch (ex: java.lang.Exception) {
            y = 0.0f
        }
    }

    override fun update() {
        val nextY = y + steps
        if (nextY <= bottomBound) {
            y = nextY
            if (y > (bottomBound - bitmapHeight)) {
                fade = true
            }
        } else {
            reset()
            fade = false
        }
        x += driftX
    }

    override fun draw(canvas: Canvas) {
        if (fade) {
            alpha -= fadeAlphaSteps
        }
        if (alpha < 0) alpha = 0f
        p.alpha = alpha.toInt()
        if (bitmap != null) {
            canvas.drawBitmap(bitmap!!, x, y, p)
        }
    }
}
