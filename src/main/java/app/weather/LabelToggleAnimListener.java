/*
 * Routes a ValueAnimator's frame updates to one of two static handlers on LabelToggle, picked by
 * the type given at construction: 0 goes to the primary handler and any other value to the
 * secondary one. One class can therefore serve as the listener for both of a toggle's animations.
 */
package app.weather;

import android.animation.ValueAnimator;

import com.zalrotra.weather.controls.labeledswitch.LabelToggle;

public final class LabelToggleAnimListener implements ValueAnimator.AnimatorUpdateListener {

    public final int type;
    public final LabelToggle labelToggle;

    public LabelToggleAnimListener(LabelToggle labelToggle, int i) {
        this.type = i;
        this.labelToggle = labelToggle;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.type) {
            case 0:
                LabelToggle.onPrimaryAnimationUpdate(this.labelToggle, valueAnimator);
                return;
            default:
                LabelToggle.onSecondaryAnimationUpdate(this.labelToggle, valueAnimator);
                return;
        }
    }
}
