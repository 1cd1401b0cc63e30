/*
 * Base view keeping carousel state for subclasses: pressed and enabled flags, a BooleanCallback
 * listener and a min/max range.
 */
package app.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;

public class BaseCarouselView extends View {
    protected boolean pressed;
    protected boolean enabledState;
    protected BooleanCallback listener;
    protected int minValue;
    protected int maxValue;

    public BaseCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setListener(BooleanCallback listener) {
        this.listener = listener;
    }

    @Override
    @ViewDebug.ExportedProperty
    public final boolean isEnabled() {
        return this.enabledState;
    }

    /**
     * setEnabled writes only enabledState and never calls View's version, so View's own enabled
     * flag is untouched.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        this.enabledState = enabled;
    }
}
