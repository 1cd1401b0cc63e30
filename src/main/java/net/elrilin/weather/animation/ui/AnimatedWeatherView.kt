/*
 * Draws an animated weather backdrop through WeatherRenderer and stacks a WeatherScene's views
 * directly above itself in its parent. startTimer ticks on a Timer thread, and each tick queues a
 * shared FrameRedrawRunnable on a single-thread executor once the view is sized and frameReady is
 * set. onSizeChanged builds a renderer and applies the animation and night mode stored earlier, so
 * applyAnimation works before or after layout. stopTimer ends the ticks and drops the scene.
 */
package net.elrilin.weather.animation.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.FrameRedrawRunnable
import app.weather.WeatherAnimationConfig
import app.WeatherRenderer
import app.weather.WeatherRepository
import net.elrilin.weather.animation.WeatherScene
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AnimatedWeatherView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

    private var width = 0
    private var height = 0
    private var nightMode = false
    private var running = false
    private var sized = false
    /**
     * Cleared by stopWeatherAnimation and set again by each onDraw; runFrameUpdate does nothing in
     * between.
     */
    private var frameReady = true

    /**
     * 40 frames per second gives a timer period of 1000 / 40 = 25 ms.
     */
    private val frameRate = 40L

    private var packageName = ""

    /**
     * Whether the scene may play its sounds.
     */
    private var soundEnabled = false

    /**
     * The view-based layers of the animation (sun, fog, thunder, sounds), laid right above this
     * view in its parent.
     */
    private var scene: WeatherScene? = null

    private var activity: Activity? = null
    private var animation: WeatherAnimationConfig? = null
    private var weatherRenderer: WeatherRenderer? = null

    /**
     * One worker thread, so queued redraws run one at a time in the order they were submitted.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var timer: Timer? = null
    private var task: TimerTask? = null
    private var redrawRunnable: FrameRedrawRunnable? = null

    fun stopWeatherAnimation() {
        frameReady = false
        weatherRenderer?.update()
        postInvalidate()
    }

    fun runFrameUpdate() {
        if (!sized || !frameReady) return

        // Created on first use and reused for every later frame.
        if (redrawRunnable == null) redrawRunnable = FrameRedrawRunnable(
            this, 11
        )

        executor.execute(redrawRunnable!!)
    }

    fun setNightMode(nightMode: Boolean) {
        this.nightMode = nightMode
        weatherRenderer?.setNightMode(nightMode)
    }

    fun setSoundEnabled(soundEnabled: Boolean) {
        this.soundEnabled = soundEnabled
        scene?.setSoundEnabled(soundEnabled)
    }

    fun applyAnimation(packageName: String, animation: WeatherAnimationConfig) {
        // An empty name keeps the current one, which init sets to the context's package name.
        if (!TextUtils.isEmpty(packageName)) this.packageName = packageName
        this.animation = animation

        // The renderer is null before the first non-zero size; onSizeChanged applies the stored
        // animation at that point.
        weatherRenderer?.setAnimation(animation)
        weatherRenderer?.setNightMode(nightMode)
        if (sized) buildScene()
    }

    private fun buildScene() {
        val parent = parent as? ViewGroup ?: return
        val activity = activity ?: return
        scene?.release()
        // The old scene is released first. The new view goes at this view's index plus one so it
        // draws right above it, and it takes the current sound flag. animation must be non-null
        // here.
        scene = WeatherScene(activity, animation!!, width, height).also {
            parent.addView(it.view, parent.indexOfChild(this) + 1,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            it.setSoundEnabled(soundEnabled)
        }
    }

    fun startTimer() {
        // The running flag keeps a second call from starting another timer.
        if (!running) {
            timer = Timer()
            task = object : TimerTask() {
                override fun run() {
                    runFrameUpdate()
                }
            }

            timer!!.scheduleAtFixedRate(task, 0, 1000 / frameRate)

            running = true
        }
    }

    fun stopTimer() {
        if (running) {
            if (task != null) task!!.cancel()
            if (timer != null) timer!!.cancel()

            running = false
        }
        // Runs even when no timer was running, so the scene is dropped and night mode reset to
        // false, on the renderer as well.
        scene?.release()
        scene = null
        setNightMode(false)
    }

    override fun onDraw(canvas: Canvas) {
        if (!sized && !running) return

        if (canvas != null) {
            weatherRenderer?.draw(canvas)
        }

        frameReady = true
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h

        // A zero width or height keeps the old renderer and leaves sized as it was; each positive
        // size replaces the renderer.
        if (w > 0 && h > 0) {
            weatherRenderer = WeatherRenderer(context, activity, packageName)
            weatherRenderer!!.setSize(width, height)
            animation?.let { weatherRenderer?.setAnimation(it) }
            weatherRenderer!!.setNightMode(nightMode)

            sized = true
            // the scene's views are added after this layout pass
            if (animation != null) post { buildScene() }
        }
    }

    init {
        val array =
            context.obtainStyledAttributes(attrs, WeatherRepository.weatherConditionIdAttr, 0, 0)
        array.recycle()

        // find the hosting activity, if any
        var activity: Activity? = null
        var currentContext = context
        // Walks the wrapper chain until it reaches an Activity. If there is none, activity stays
        // null and buildScene does nothing.
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) {
                activity = currentContext
                break
            }
            currentContext = currentContext.baseContext
        }
        this.activity = activity
        packageName = context.packageName
    }
}
