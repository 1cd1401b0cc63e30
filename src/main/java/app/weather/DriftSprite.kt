/*
 * Animates one falling sprite that drifts sideways and fades near the bottom bound, then restarts
 * somewhere random. update moves it, draw applies the fade, and reset re-randomises its state.
 */
package app.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import java.util.Random

class DriftSprite(
    context: Context, img: Int, left: Int, top: Int, right: Int, bottom: Int
) : Sprite(context, left, top, right, bottom) {
    private var alpha = 0f
    private var steps = 0
    private var driftX: Float = 0.0f
    private var fadeAlphaSteps: Float = 0f
    private val driftSpeed = 0.70f
    private var fade = false
    private val p = Paint()
    /**
     * Random base step: (100..114) × 35 / 100 in integer math gives 35 to 39.
     */
    private val initSteps = ((Random().nextInt(15) + 100) * 35 / 100)

    override fun reset() {
        driftX = if (direction == 0)
            driftSpeed else
            -driftSpeed
        steps = ReportFormatter.clamp(stepBase, initSteps, 100, 1)
        alpha = maxAlpha.toFloat()
        // Alpha lost per faded draw, so it empties over roughly bitmapHeight / steps frames. For
        // example, maxAlpha 255, bitmapHeight 70 and steps 35 give 127.5, which becomes 140.25
        // after the 1.1 boost.
        fadeAlphaSteps = if (maxAlpha > 0) maxAlpha.toFloat() / (bitmapHeight / steps) else 1.0f
        fadeAlphaSteps *= 1.1f
        fade = false

        x = Random().nextInt(width).toFloat()
        if (direction == 0) {
            // The start is offset against the drift, so rightward sprites begin a tenth of the
            // width further left.
            x -= (width / 10)
        } else {
            x += (width / 10)
        }
        y =
            topBound.toFloat() + Random().nextInt((bottomBound - topBound))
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
        // While frame is at most 5, each update has a 3% chance to reverse the drift.
        if (frame <= 5) {
            val c = Random()
            // make drift change
            if ((c.nextFloat() < 0.03)) driftX = -driftX
        }
    }

    override fun draw(canvas: Canvas) {
        if (fade) {
            alpha -= fadeAlphaSteps
        }
        if (alpha < 0) alpha = 0f
        p.alpha = alpha.toInt()
        canvas.drawBitmap(bitmap!!, x, y, p)
    }
}
