/*
 * Places one still or self-animating image, such as a cloud, into a weather scene. The Builder
 * gathers the image source, size ratio, offsets and alignment, and build() copies them into a
 * StaticObjectAnimation. createView inflates layout_cloud, scales the scene size by density, sizes
 * and positions the cloud ImageView, loads its image from a resource or through Glide from the
 * assets, and starts it if it is an AnimatedVectorDrawable. The lifecycle hooks and release act on
 * fadeAnimator only when it is non-null.
 */
package net.elrilin.weather.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.AssetImages;
import com.zalrotra.d3flipclockweather.premium.R;
import com.bumptech.glide.Glide;
import androidx.lifecycle.LifecycleOwner;

@SuppressWarnings("unused") public class StaticObjectAnimation
    extends BaseAnimation {
    private int primaryImageRes;
    private int width;
    private int leftOffsetAlt;
    private int topOffsetAlt;
    private int leftOffset;
    private int topOffset;
    private boolean centered;
    private boolean alignRight;
    private float alpha;
    private String folder;
    private String primaryName;
    private ValueAnimator fadeAnimator;
    /**
     * Height is derived as ratioNumerator * width / ratioDenominator, so the denominator must be
     * non-zero or the integer division throws ArithmeticException.
     */
    private int ratioDenominator;
    private int ratioNumerator;
    private int bottomOffset;
    private boolean bottomAligned;
    /**
     * Multiplies leftOffset in createView; the builder sets it to 1 in setLeftOffset and to 0 in
     * its constructor.
     */
    private float leftOffsetScale;
    private int zOffset = 0;

    private StaticObjectAnimation(Builder builder) {
        // Save the parameters
        primaryImageRes = builder.primaryImageRes;
        width = builder.width;
        topOffset = builder.topOffset;
        topOffsetAlt = builder.topOffsetAlt;
        leftOffset = builder.leftOffset;
        centered = builder.centered;
        alignRight = builder.alignRight;
        bottomAligned = builder.bottomAligned;
        ratioDenominator = builder.ratioDenominator;
        ratioNumerator = builder.ratioNumerator;
        bottomOffset = builder.bottomOffset;
        leftOffsetAlt = builder.leftOffsetAlt;
        leftOffsetScale = builder.leftOffsetScale;
        alpha = builder.alpha;
        primaryName = builder.primaryName;
        folder = builder.folder;
        zOffset = builder.zOffset;
    }

    /**
     * maxWidth and sceneHeight are multiplied by density, while the configured width, offsets and
     * bottomOffset are used as given.
     */
    final View createView(Context context, int maxWidth, int sceneHeight, float density,
                          LifecycleOwner lifeCycleProvider) {
        // Add lifeCycleProvider to listen for start and stop signals
        registerLifecycle(lifeCycleProvider);

        // Inflate the XML layout
        View v = LayoutInflater.from(context).inflate(R.layout.layout_cloud, null);
        ImageView cloud = v.findViewById(R.id.cloud);

        if (zOffset > 0) {
            v.setTranslationZ(zOffset);
        }

        // if leftOffsetAlt is specified and leftOffset is not, use it as a negative leftOffset
        if (leftOffsetAlt > 0 && leftOffset == 0) {
            leftOffset = -leftOffsetAlt;
        }
        // if topOffsetAlt is specified and topOffset is not, use it as a negative topOffset
        if (topOffsetAlt > 0 && topOffset == 0) {
            topOffset = -topOffsetAlt;
        }
        // With leftOffsetScale 0 the product is 0, so e.g. leftOffsetAlt 30 first gives -30 and
        // then 0 unless the scale is 1.
        leftOffset *= leftOffsetScale;
        // Example: maxWidth 360 at density 3.0 becomes 1080.
        maxWidth = (int) (maxWidth * density);
        sceneHeight = (int) (sceneHeight * density);
        // A zero configured width fills the scaled scene width; the result is written back into
        // the field.
        width = this.width == 0 ? maxWidth : width;
        // Example: ratio 9/16 with width 1080 gives 9*1080/16 = 607, truncated by integer
        // division.
        int height = ratioNumerator * width / ratioDenominator;

        // Insert the scene-defined image width
        if (width > 0) {
            // The height computed above is used only for vertical placement, not for the view's
            // params.
            ViewGroup.LayoutParams params = cloud.getLayoutParams();
            params.width = width;
        }

        // Insert the scene-defined transparency
        cloud.setAlpha(alpha);

        // Offset the image horizontally
        if (centered) {
            // Example: maxWidth 1080 and width 600 give (1080-600)/2 = 240.
            cloud.setTranslationX((maxWidth - width) / 2);
        } else if (alignRight) {
            // Right alignment measures leftOffset inward from the right edge, e.g. 1080 - 20 - 600
            // = 460.
            cloud.setTranslationX(maxWidth - leftOffset - width);
        } else {
            cloud.setTranslationX(leftOffset);
        }

        if (bottomAligned) {
            // A positive bottomOffset puts the top edge that far above the scene's bottom;
            // otherwise the derived height places the bottom edge topOffset above it, e.g. 1920 -
            // 0 - 607 = 1313.
            if (bottomOffset > 0) {
                cloud.setTranslationY(sceneHeight - bottomOffset);
            } else {
                cloud.setTranslationY(sceneHeight - topOffset - height);
            }
        } else {
            cloud.setTranslationY(topOffset);
        }

        // Stretch the image to fill its bounds
        cloud.setScaleType(ImageView.ScaleType.FIT_XY);

        // With no resource id the image is loaded by Glide from the asset path; an exception from
        // building the request is printed and the view is left without that image.
        if (primaryImageRes == 0) {
            try {
                Glide.with(context).load(AssetImages.getAssetPath(context, folder, primaryName))
                    .into(cloud);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cloud.setImageResource(primaryImageRes);
        }

        // Only a drawable already present on the view at this moment is checked and started.
        Drawable drawable = cloud.getDrawable();

        if (drawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) drawable).start();
        }

        return v;
    }

    @Override void onResume() {
        if (fadeAnimator != null) {
            fadeAnimator.start();
        }
    }

    /**
     * Detaches update listeners, cancels, then drops the animator so later onResume and onStop
     * skip it.
     */
    public final void release() {
        if (fadeAnimator != null) {
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator.cancel();
        }
        fadeAnimator = null;
    }

    @Override void onStop() {
        if (fadeAnimator != null) fadeAnimator.cancel();
    }

    /**
     * The constructor defaults give full opacity, zero offsets and a 0/0 ratio, so the ratio
     * fields must be set before createView runs.
     */
    @SuppressWarnings("unused") public static final class Builder {

        /**
         * The folder path relative to the assets folder
         **/
        String folder;
        /**
         * The image resource identifier
         **/
        int primaryImageRes;
        /**
         * The transparency value
         **/
        float alpha;
        /**
         * The top offset
         **/
        public int topOffset;
        int topOffsetAlt;
        /**
         * The left offset
         **/
        int leftOffset;
        /**
         * Whether to horizontally center the scene
         **/
        public
        boolean centered;
        /**
         * Whether to right-align the scene
         **/
        public
        boolean alignRight;
        public boolean bottomAligned;
        public int width;
        String primaryName;
        public int ratioDenominator;
        public int ratioNumerator;
        public int bottomOffset;
        public int zOffset = 0;
        int leftOffsetAlt;
        float leftOffsetScale;

        //** Constructor to initialize the builder with the ASSET file name(s)
        public Builder(String folder, String primaryName) {
            topOffset = 0;
            topOffsetAlt = 0;
            leftOffset = 0;
            leftOffsetAlt = 0;
            leftOffsetScale = 0;
            alpha = 1f;
            primaryImageRes = 0;
            centered = false;
            alignRight = false;
            ratioDenominator = 0;
            ratioNumerator = 0;
            bottomOffset = 0;
            bottomAligned = false;
            this.folder = folder;
            this.primaryName = primaryName;
        }

        /**
         * Besides storing the offset, sets leftOffsetScale to 1; without it createView multiplies
         * the left offset by 0.
         */
        public final Builder setLeftOffset(int leftOffset) {
            this.leftOffset = leftOffset;
            this.leftOffsetScale = 1;
            return this;
        }

        public final StaticObjectAnimation build() {
            return new StaticObjectAnimation(this);
        }
    }
}
