package com.zalrotra.weather.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The half-circle path of the sun or the moon across the sky. position is in degrees along the
 * arc: 0 at rise (left), 180 at set (right); below 0 or above 180 the body is below the horizon
 * and not drawn. The arc behind the body is filled with the fill colour.
 */
public class SunMoonOrbit extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Drawable icon;
    private int position = -10;
    private boolean moonVisible = true;

    public SunMoonOrbit(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(0x80FFFFFF);
        arcPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x40FFD54F);
    }

    public void setIconDrawable(Drawable drawable) {
        icon = drawable;
        invalidate();
    }

    /** The same as setIconDrawable (the moon card's name for it). */
    public void setImage(Drawable drawable) {
        setIconDrawable(drawable);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setMoonVisible(boolean visible) {
        moonVisible = visible;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int iconSize = getHeight() / 4;
        float radius = Math.min(getWidth() / 2f - iconSize, getHeight() - iconSize);
        float cx = getWidth() / 2f;
        float cy = getHeight() - iconSize / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 180, 180, false, arcPaint);
        if (position < 0 || position > 180 || !moonVisible) return;
        canvas.drawArc(oval, 180, position, true, fillPaint);
        if (icon != null) {
            double angle = Math.toRadians(180 + position);
            int x = (int) (cx + radius * Math.cos(angle));
            int y = (int) (cy + radius * Math.sin(angle));
            icon.setBounds(x - iconSize / 2, y - iconSize / 2, x + iconSize / 2, y + iconSize / 2);
            icon.draw(canvas);
        }
    }
}
