package app.weather

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable

/**
 * Runs one action on a drawable, posted to its view: 2 starts its animation again, so the sound
 * icon keeps moving while the preview plays.
 */
class DrawableRunnable(private val drawable: Drawable, private val switchId: Int) : Runnable {
    override fun run() {
        when (switchId) {
            2 -> (drawable as? Animatable)?.start()
        }
    }
}
