package com.zalrotra.alarm.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A day of the week in a filled, outlined circle. The text is the view's tag (the two-letter day
 * code) when no text is set.
 */
class CircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
    }

    init {
        gravity = Gravity.CENTER
    }

    fun setFillColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    /** The circle is drawn by onDraw, so the square behind it stays clear. */
    override fun setBackgroundColor(color: Int) {
        fillPaint.color = color
        invalidate()
    }

    override fun setTag(tag: Any?) {
        super.setTag(tag)
        if (text.isNullOrEmpty() && tag is String) text = tag
    }

    override fun onDraw(canvas: Canvas) {
        val radius = (minOf(width, height) - strokePaint.strokeWidth) / 2f
        canvas.drawCircle(width / 2f, height / 2f, radius, fillPaint)
        canvas.drawCircle(width / 2f, height / 2f, radius, strokePaint)
        super.onDraw(canvas)
    }
}
