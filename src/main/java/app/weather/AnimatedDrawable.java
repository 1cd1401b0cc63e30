package app.weather;

import android.graphics.Canvas;

/**
 * A picture drawn on a canvas frame by frame: advance() moves it one frame, draw() paints it.
 */
public abstract class AnimatedDrawable {

    public abstract void draw(Canvas canvas);

    public abstract int getOpacity();

    public abstract void onVisibilityChanged(boolean visible);

    public abstract void advance();
}
