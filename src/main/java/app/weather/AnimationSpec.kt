package app.weather

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import net.elrilin.weather.animation.lw.BaseAnimation
import org.w3c.dom.Document
import java.util.Random

/**
 * One layer of an animated background: count particles of one image moving in a band of the
 * view (top to bottom are fractions of its height). update() moves them one frame; draw() paints
 * them. Speeds are pixels per frame, size is the particle width in pixels.
 */
open class AnimationSpec(
    private val image: Bitmap?,
    private val count: Int,
    private val mode: Int,
    private val speedX: Float,
    private val speedY: Float,
    private val size: Float,
    private val maxAlpha: Int,
    private val top: Float,
    private val bottom: Float
) : BaseAnimation() {

    private class Particle {
        var x = 0f
        var y = 0f
        var scale = 1f
        var alpha = 0
        var phase = 0f
    }

    private val random = Random()
    private val particles = ArrayList<Particle>()
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val rect = RectF()
    private var width = 0
    private var height = 0
    private var visible = true
    private var paused = false
    private var frames = 0

    /** Frames until the next flash (MODE_FLASH), and frames the current flash still lasts. */
    private var nextFlash = 0
    private var flashLeft = 0

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        reset()
    }

    @Synchronized
    override fun reset() {
        frames = 0
        particles.clear()
        flashLeft = 0
        nextFlash = 60 + random.nextInt(240)
        if (width <= 0 || height <= 0) return
        for (i in 0 until count) {
            val p = Particle()
            spawn(p)
            // falling and drifting particles start anywhere in their band, not all at its edge
            p.x = random.nextFloat() * width
            particles.add(p)
        }
    }

    private fun spawn(p: Particle) {
        p.scale = 0.6f + random.nextFloat() * 0.4f
        p.alpha = maxAlpha / 2 + random.nextInt(maxAlpha / 2 + 1)
        p.phase = random.nextFloat() * 6.28f
        p.y = (top + random.nextFloat() * (bottom - top)) * height
        p.x = if (speedX < 0) width.toFloat() else -size * p.scale
    }

    @Synchronized
    fun update() {
        if (paused || width <= 0) return
        frames++
        when (mode) {
            MODE_FALL -> for (p in particles) {
                p.x += speedX * p.scale
                p.y += speedY * p.scale
                if (p.y > height || p.x > width + size || p.x < -size * 2) {
                    spawn(p)
                    p.y = top * height - size * p.scale
                    if (speedX >= 0 || random.nextBoolean()) p.x = random.nextFloat() * width
                }
            }
            MODE_DRIFT -> for (p in particles) {
                p.x += speedX * p.scale
                if (p.x > width) p.x = -size * p.scale
                if (p.x < -size * p.scale) p.x = width.toFloat()
            }
            MODE_TWINKLE -> for (p in particles) {
                p.phase += speedX * p.scale
                // a particle that fades out comes back somewhere else in its band
                if (p.phase > 6.28f) {
                    spawn(p)
                    p.phase = 0f
                    p.x = random.nextFloat() * width
                }
            }
            MODE_FLASH -> {
                if (flashLeft > 0) {
                    flashLeft--
                } else if (--nextFlash <= 0) {
                    flashLeft = 6
                    nextFlash = 80 + random.nextInt(320)
                    for (p in particles) {
                        spawn(p)
                        p.x = random.nextFloat() * (width - size).coerceAtLeast(1f)
                    }
                }
            }
        }
    }

    @Synchronized
    override fun draw(canvas: Canvas) {
        if (!visible || width <= 0) return
        when (mode) {
            MODE_STATIC -> image?.let {
                val w = if (size > 0) size else width.toFloat()
                val h = w * it.height / it.width
                val y = top * (height - h)
                rect.set((width - w) / 2, y, (width + w) / 2, y + h)
                paint.alpha = maxAlpha
                canvas.drawBitmap(it, null, rect, paint)
            }
            MODE_FLASH -> if (flashLeft > 0) {
                paint.alpha = maxAlpha * flashLeft / 6
                if (image != null) for (p in particles) drawParticle(canvas, image, p, paint.alpha)
                paint.color = Color.WHITE
                paint.alpha = 90 * flashLeft / 6
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            }
            else -> image?.let {
                for (p in particles) {
                    val alpha = if (mode == MODE_TWINKLE) (p.alpha * Math.sin(p.phase / 2.0)).toInt() else p.alpha
                    drawParticle(canvas, it, p, alpha)
                }
            }
        }
    }

    private fun drawParticle(canvas: Canvas, bitmap: Bitmap, p: Particle, alpha: Int) {
        val w = size * p.scale
        val h = w * bitmap.height / bitmap.width
        rect.set(p.x, p.y, p.x + w, p.y + h)
        paint.alpha = alpha.coerceIn(0, 255)
        canvas.drawBitmap(bitmap, null, rect, paint)
    }

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun onResume() {
        paused = false
    }

    override fun onStop() {
        paused = true
    }

    override fun getFrameCount(): Int = frames

    companion object {
        /** Moves by speedX/speedY each frame and starts again above the band when it leaves. */
        const val MODE_FALL = 0
        /** Moves sideways by speedX and wraps around. */
        const val MODE_DRIFT = 1
        /** Stays and fades in and out; speedX is the phase step. */
        const val MODE_TWINKLE = 2
        /** One image, centered, at the band's top fraction of the free height (0 top, 1 bottom). */
        const val MODE_STATIC = 3
        /** Short white flashes at random times, with the image as the bolt when there is one. */
        const val MODE_FLASH = 4

        /**
         * Builds the layer named layer of a background from the string "ad_<prefix>_<layer>", read
         * from document when there is one, else from the theme package. Its value lists the
         * image files, comma separated, and may end in ";<count>" to replace the default count:
         * "cloud_2.png,cloud_3.png;4". Each image that loads gives one layer; images come from
         * path (an asset-pack folder) or through loader. A missing or empty value gives null,
         * and so do images that all fail to load, except for flashes, which then flash alone.
         * Sizes and speeds are in dp of this screen; alpha is kept within 0..255.
         */
        @JvmStatic
        fun load(
            ctx: Context, moduleName: String, resPrefix: String, layer: String, mode: Int,
            count: Int, speedX: Float, speedY: Float, sizeDp: Float, alpha: Int, top: Float, bottom: Float,
            document: Document?, path: String, loader: ResourceLoader?
        ): Array<AnimationSpec>? {
            val name = "ad_${resPrefix}_$layer"
            val value = if (document == null) ResourceHelper.getString(ctx, moduleName, name) else XmlResourceReader.getValue(name, document)
            if (value.isNullOrBlank()) return null
            val parts = value.split(";")
            val layerCount = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: count
            val scale = ctx.resources.displayMetrics.density
            val specs = ArrayList<AnimationSpec>()
            for (file in parts[0].split(",").map { it.trim() }.filter { it.isNotEmpty() }) {
                val bitmap = loader?.loadBitmap(path, file) ?: continue
                specs.add(AnimationSpec(bitmap, layerCount, mode, speedX * scale, speedY * scale, sizeDp * scale,
                    alpha.coerceIn(0, 255), top, bottom))
            }
            if (specs.isEmpty() && mode == MODE_FLASH) {
                specs.add(AnimationSpec(null, 0, mode, 0f, 0f, sizeDp * scale, alpha.coerceIn(0, 255), top, bottom))
            }
            return if (specs.isEmpty()) null else specs.toTypedArray()
        }
    }
}
