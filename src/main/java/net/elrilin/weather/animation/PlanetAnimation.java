/*
 * Builds a spinning image layer for a weather scene. The Builder gathers image sources, size,
 * offsets, alpha and timing, and build() copies them into a PlanetAnimation. createView wraps a
 * FrameLayout from layout_wrap, positions it within the scene width, stacks an optional overlay
 * under the primary image, spins the primary endlessly and attaches a blink to the overlay. The
 * lifecycle hooks onStop and onResume cancel and restart both animations, and release cancels them
 * and drops them so later hooks do nothing.
 */
package net.elrilin.weather.animation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.AssetImages;
import com.zalrotra.d3flipclockweather.premium.R;
import androidx.lifecycle.LifecycleOwner;

@SuppressWarnings("unused") public class PlanetAnimation
    extends BaseAnimation {
    /**
     * Length of one blink cycle in seconds; startBlink multiplies it by 1000 for the animation
     * duration.
     */
    private int blinkSeconds;
    private Animation blinkAnimation;
    /**
     * Seconds for one full turn of the primary image, e.g. 30 gives a 30000 ms rotation.
     */
    private int rotationSeconds;
    private RotateAnimation rotateAnimation;
    private int width;
    /**
     * Positive alternatives to topOffset and leftOffset; createView applies them negated when the
     * matching plain offset is zero.
     */
    private int topOffsetAlt;
    private int leftOffsetAlt;
    private int leftOffset;
    private int topOffset;
    /**
     * When positive, the root is placed this many pixels above the scene's bottom instead of at
     * topOffset.
     */
    private int yOffset;
    private int zOffset;
    private boolean centered;
    private boolean alignRight;
    private float alpha;
    private String folder;
    private String primaryName;
    private String overlayName;
    /**
     * A non-zero resource id takes priority over loading the named asset from folder.
     */
    private int primaryImageRes;
    private int overlayImageRes;
    private int spinOffset;

    /**
     * Every copied field is a primitive or a String, so later changes to the builder do not reach
     * the built animation.
     */
    private PlanetAnimation(Builder builder) {
        primaryImageRes = builder.primaryImageRes;
        overlayImageRes = builder.overlayImageRes;
        width = builder.width;
        topOffset = builder.topOffset;
        leftOffset = builder.leftOffset;
        topOffsetAlt = builder.topOffsetAlt;
        leftOffsetAlt = builder.leftOffsetAlt;
        alpha = builder.alpha;
        alignRight = builder.alignRight;
        centered = builder.centered;
        rotationSeconds = builder.rotationSeconds;
        spinOffset = builder.spinOffset;
        blinkSeconds = builder.blinkSeconds;
        primaryName = builder.primaryName;
        folder = builder.folder;
        overlayName = builder.overlayName;
        zOffset = builder.zOffset;
        yOffset = builder.yOffset;
    }

    /**
     * Sizes here are used as given, in the same units as maxWidth and sceneHeight; no density
     * scaling is applied.
     */
    final View createView(Context context, int maxWidth, int sceneHeight,
                          LifecycleOwner lifeCycleProvider) {
        // Add lifeCycleProvider to listen for start and stop signals
        registerLifecycle(lifeCycleProvider);

        FrameLayout root = (FrameLayout) LayoutInflater.from(context)
            .inflate(R.layout.layout_wrap, null)
            .findViewById(R.id.fl_container);

        if (zOffset > 0) {
            root.setTranslationZ(zOffset);
        }

        // if zero, set the width to maxWidth, otherwise use the configured width
        int width = this.width > 0 ? this.width : maxWidth;
        // Only a configured width wider than maxWidth replaces the root's layout params, e.g.
        // maxWidth 1080 and width 1500 give a 1500-wide root; otherwise the inflated params stay.
        if (width > maxWidth) {
            root.setLayoutParams(new LinearLayout.LayoutParams(this.width,
                                                               LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // if leftOffsetAlt is specified and leftOffset is not, use it as a negative leftOffset
        if (leftOffsetAlt > 0 && leftOffset == 0) {
            // Example: leftOffsetAlt 40 with leftOffset 0 makes leftOffset -40, moving the layer
            // 40 px outward from its anchored edge.
            leftOffset = -leftOffsetAlt;
        }
        if (topOffsetAlt > 0 && topOffset == 0) {
            topOffset = -topOffsetAlt;
        }

        // offset the position of the root animation element
        int finalLeftOffset = centered ? (maxWidth - width) / 2 : (!alignRight ? leftOffset : maxWidth - width - leftOffset);
        // Centering wins over alignRight: with maxWidth 1080 and width 600, centered gives
        // (1080-600)/2 = 240, alignRight with leftOffset 20 gives 1080-600-20 = 460, otherwise
        // leftOffset itself is used.
        root.setTop(topOffset);
        root.setLeft(finalLeftOffset);
        // setLeft and setTop are replaced when the parent lays the view out, so the translation is
        // what holds the position.
        root.setTranslationX(finalLeftOffset);
        // insert any y offset
        if (yOffset > 0) {
            // Example: sceneHeight 800 and yOffset 200 put the root's top at 600.
            root.setTranslationY(sceneHeight - yOffset);
        } else {
            root.setTranslationY(topOffset);
        }

        // Created in every case because startBlink takes it as its target; it is added to root
        // only when an overlay source exists.
        ImageView overlay = new ImageView(context);
        ViewGroup.LayoutParams lavoutParams;
        // An overlay exists when either a resource id or an asset name is set; it is added before
        // the primary image so the FrameLayout draws the primary on top.
        if (!(overlayImageRes == 0 && TextUtils.isEmpty(overlayName))) {
            lavoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            overlay.setLayoutParams(lavoutParams);
            overlay.setAdjustViewBounds(true);
            overlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
            overlay.setAlpha(alpha);
            if (overlayImageRes != 0) {
                overlay.setImageResource(overlayImageRes);
            } else {
                overlay.setImageBitmap(AssetImages.loadBitmap(context, folder, overlayName));
            }
            root.addView(overlay);
        }

        // The primary image gets the same width, aspect-preserving fit and alpha as the overlay.
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams fparams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(fparams);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAlpha(alpha);
        if (primaryImageRes != 0) {
            imageView.setImageResource(primaryImageRes);
        } else {
            imageView.setImageBitmap(AssetImages.loadBitmap(context, folder, primaryName));
        }

        root.addView(imageView);
        // Each animation is stored in a field so the lifecycle hooks can cancel or restart it.
        startRotation(imageView);
        startBlink(context, overlay);
        return root;
    }

    /**
     * Null checks cover calls before createView or after release.
     */
    @Override void onStop() {
        if (rotateAnimation != null) rotateAnimation.cancel();
        if (blinkAnimation != null) blinkAnimation.cancel();
    }

    /**
     * Restarts both animations from the beginning of their cycles.
     */
    @Override void onResume() {
        if (rotateAnimation != null) rotateAnimation.start();
        if (blinkAnimation != null) blinkAnimation.start();
    }

    private void startRotation(ImageView spinning) {
        // Pivots at the view's own centre (0.5, 0.5) for a full turn; linear interpolation keeps
        // the spin speed constant across the endless repeats.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, .5f,
                                              RotateAnimation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setDuration(rotationSeconds * 1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        spinning.setAnimation(rotateAnimation);
    }

    private void startBlink(Context context, ImageView blink) {
        // The halo_blink resource supplies the blink's shape; only its duration is replaced, e.g.
        // blinkSeconds 4 gives 4000 ms.
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.halo_blink);
        blinkAnimation.setDuration(blinkSeconds * 1000);
        blink.setAnimation(blinkAnimation);
    }

    /**
     * Cancels through onStop, then drops both animations so later onStop or onResume calls find
     * null and do nothing.
     */
    public final void release() {
        onStop();
        rotateAnimation = null;
        blinkAnimation = null;
    }

    /**
     * Configuration is set through the fields after construction; anything left unset keeps its
     * default, such as zero offsets and no overlay.
     */
    @SuppressWarnings("unused") public static final class Builder {
        /**
         * The folder path relative to the assets folder
         **/
        String folder;
        /**
         * The primary image resource identifier
         **/
        int primaryImageRes;
        String primaryName;
        public String overlayName;
        /**
         * The overlay image resource identifier
         **/
        int overlayImageRes = 0;
        /**
         * The alpha transparency value
         **/
        public float alpha;
        /**
         * Whether to right-align the scene
         **/
        public boolean alignRight;
        /**
         * The top offset
         **/
        public int topOffset = 0;
        public int yOffset = 0;
        public int zOffset = 0;
        public int topOffsetAlt = 0;
        /**
         * The left offset
         **/
        public int leftOffset = 0;
        public int leftOffsetAlt = 0;
        /**
         * Whether to horizontally center the scene
         **/
        public boolean centered;
        /**
         * Zero means the view takes the scene's maxWidth.
         */
        public int width;
        int spinOffset;
        public int blinkSeconds = 0;

        public int rotationSeconds = 0;

        //** Constructor to initialize the builder with the ASSET file name(s)
        public Builder(String folder, String imagePrimary) {
            alignRight = false;
            centered = false;
            alpha = 1f;
            this.folder = folder;
            primaryName = imagePrimary;
        }

        public final PlanetAnimation build() {
            return new PlanetAnimation(this);
        }
    }

}
