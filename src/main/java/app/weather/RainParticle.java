/*
 * Turns a rain configuration into one fall-mode AnimationSpec. The Builder collects ranges for
 * angle, length and alpha, and build() reduces each range to a single value. Only the first image
 * name is loaded, and only through ResourceLoader in the theme package. The drop count given to
 * the spec is the per-layer count times the layer count, and dropWidth becomes the sprite size.
 */
package app.weather;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Falling rain drops of an animated page: dropCount drops in each of layerCount layers, slanted
 * by the middle of the angle range (degrees), speed in tenths of the drop length per frame.
 */
public final class RainParticle extends AnimationSpec {

    RainParticle(Bitmap image, int count, float speedX, float speedY, float size, int alpha) {
        super(image, count, AnimationSpec.MODE_FALL, speedX, speedY, size, alpha, 0f, 1f);
    }

    public static final class Builder {
        private final Context context;
        private final String packageName;
        /**
         * With no images, build() passes a null bitmap.
         */
        private String[] images = new String[0];
        private int layerCount = 1;
        private int minAngle;
        private int maxAngle;
        private int dropCount;
        private int minLength;
        private int maxLength;
        private int speed;
        private int minAlpha;
        /**
         * Defaults to fully opaque; minAlpha defaults to 0.
         */
        private int maxAlpha = 255;
        private int dropWidth;

        /** skyCode and precipCode are the page's weather; the drops look the same for every one. */
        public Builder(Context context, int skyCode, int precipCode, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        public Builder setImages(String[] images) {
            this.images = images;
            return this;
        }

        public Builder setLayerCount(int layerCount) {
            this.layerCount = layerCount;
            return this;
        }

        public Builder setMinAngle(int minAngle) {
            this.minAngle = minAngle;
            return this;
        }

        public Builder setMaxAngle(int maxAngle) {
            this.maxAngle = maxAngle;
            return this;
        }

        public Builder setDropCount(int dropCount) {
            this.dropCount = dropCount;
            return this;
        }

        public Builder setMinLength(int minLength) {
            this.minLength = minLength;
            return this;
        }

        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public Builder setMinAlpha(int minAlpha) {
            this.minAlpha = minAlpha;
            return this;
        }

        public Builder setMaxAlpha(int maxAlpha) {
            this.maxAlpha = maxAlpha;
            return this;
        }

        public Builder setDropWidth(int dropWidth) {
            this.dropWidth = dropWidth;
            return this;
        }

        public RainParticle build() {
            final Bitmap bitmap = images.length == 0 ? null
                    : new ResourceLoader(context, packageName).loadBitmap("", images[0]);
            // Example: lengths 20..40 give 30, and speed 5 then gives speedY = 5 * 30 / 10 = 15
            // per frame.
            final float length = (minLength + maxLength) / 2f;
            final float speedY = speed * length / 10f;
            final double angle = Math.toRadians((minAngle + maxAngle) / 2.0);
            // Horizontal drift keeps the slant. Angles 0..20 average to 10 degrees, so speedY 15
            // gives speedX = 15 * tan(10°) ≈ 2.64. Negative mid angles make speedX negative.
            final float speedX = (float) (speedY * Math.tan(angle));
            // AnimationSpec picks each drop's alpha between half and all of its maximum.
            final int alpha = Math.max(minAlpha, maxAlpha);
            // Example: 3 layers of 40 drops become one spec of 120 drops.
            return new RainParticle(bitmap, dropCount * layerCount, speedX, speedY, dropWidth, alpha);
        }
    }
}
