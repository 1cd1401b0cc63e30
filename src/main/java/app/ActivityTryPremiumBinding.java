/*
 * Inflates activity_try_premium, or wraps a view tree already inflated from it, and exposes its
 * FrameLayout root and six child views as final fields. Both inflate overloads end in bind, which
 * looks up each view once by id and passes the results to the private constructor. The fields are
 * therefore fixed for the life of the binding.
 */
package app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * View binding of the activity_try_premium layout: its views by id.
 */
public final class ActivityTryPremiumBinding {

    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LinearLayout backgroundLayout;
    @NonNull
    public final ImageView closeButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final Button watchAdButton;
    @NonNull
    public final Button premiumButton;

    /**
     * Private, so instances come only from bind, which supplies every view.
     */
    private ActivityTryPremiumBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout backgroundLayout,
            @NonNull ImageView closeButton, @NonNull TextView titleText, @NonNull TextView messageText,
            @NonNull Button watchAdButton, @NonNull Button premiumButton) {
        this.rootView = rootView;
        this.backgroundLayout = backgroundLayout;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.messageText = messageText;
        this.watchAdButton = watchAdButton;
        this.premiumButton = premiumButton;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTryPremiumBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTryPremiumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated with attach set to false even when attachToParent is true. That
        // way the returned view is the layout's own root and not the parent, which bind then casts
        // to FrameLayout; the root is added by addView below instead. attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_try_premium, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTryPremiumBinding bind(@NonNull View rootView) {
        // The root must be a FrameLayout or the cast throws ClassCastException. Each id is
        // searched only inside rootView, and findViewById returns null for an id that is not in
        // that tree.
        return new ActivityTryPremiumBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.backgroundLayout),
                rootView.findViewById(R.id.closeButton),
                rootView.findViewById(R.id.titleText),
                rootView.findViewById(R.id.messageText),
                rootView.findViewById(R.id.watchAdButton),
                rootView.findViewById(R.id.premiumButton));
    }
}
