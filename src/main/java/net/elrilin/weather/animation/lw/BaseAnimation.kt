/*
 * Declares the contract for animations drawn onto a Canvas, with resume and pause lifecycle events
 * mapped to two abstract methods so an observing lifecycle owner can drive them.
 */
package net.elrilin.weather.animation.lw

import android.graphics.Canvas
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

abstract class BaseAnimation : LifecycleObserver {

    abstract fun draw(canvas: Canvas)

    abstract fun setVisible(visible : Boolean)

    abstract fun reset()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract fun onResume()

    /**
     * Bound to ON_PAUSE rather than ON_STOP, so it fires whenever the owner pauses.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract fun onStop()

    abstract fun getFrameCount() : Int

}
