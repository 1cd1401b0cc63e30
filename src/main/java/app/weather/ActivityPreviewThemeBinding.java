/*
 * Inflates activity_preview_theme without a parent and wraps its LinearLayout root, looking up the
 * buttons, image and title by id in the constructor. The root also serves as previewContainer, so
 * both fields name the same view.
 */
package app.weather;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrotra.d3flipclockweather.premium.R;

/**
 * View binding for the activity_preview_theme layout: the root and the views PreviewThemeActivity
 * sets up.
 */
public final class ActivityPreviewThemeBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button applyButton;
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final LinearLayout previewContainer;
    @NonNull
    public final ImageView previewContent;
    @NonNull
    public final Button rewardButton;
    @NonNull
    public final TextView titleText;

    /**
     * Each lookup runs once here, and the fields are final, so later changes to the view tree are
     * not reflected in them.
     */
    private ActivityPreviewThemeBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.previewContainer = rootView;
        this.applyButton = rootView.findViewById(R.id.applyButton);
        this.cancelButton = rootView.findViewById(R.id.cancelButton);
        this.previewContent = rootView.findViewById(R.id.previewContent);
        this.rewardButton = rootView.findViewById(R.id.rewardButton);
        this.titleText = rootView.findViewById(R.id.titleText);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPreviewThemeBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the layout params written on the root in XML are not applied. The
        // cast requires the layout's root to be a LinearLayout.
        return new ActivityPreviewThemeBinding(
                (LinearLayout) inflater.inflate(R.layout.activity_preview_theme, null, false));
    }
}
