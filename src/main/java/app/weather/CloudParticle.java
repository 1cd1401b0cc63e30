package app.weather;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A cloud that drifts sideways across the top of an animated page: one image, width and offset
 * in pixels, speed in tenths of a pixel per frame, direction 0 left to right and 1 right to left.
 */
public final class CloudParticle extends AnimationSpec {

    CloudParticle(Bitmap image, float speedX, float size, int alpha, float top, float bottom) {
        super(image, 1, AnimationSpec.MODE_DRIFT, speedX, 0f, size, alpha, top, bottom);
    }

    public static final class Builder {
        private final Context context;
        private final String packageName;
        private final String image;
        private int width;
        private int height;
        private int direction;
        private int offsetY;
        private int speed;
        private float alpha = 1f;

        /** skyCode is the sky of the page's weather; the cloud looks the same for every sky. */
        public Builder(Context context, String packageName, int skyCode, String image) {
            this.context = context;
            this.packageName = packageName;
            this.image = image;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        /** Drifting clouds always wrap around. */
        public Builder setRepeat(boolean repeat) {
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /** The start position in cloud widths; each cloud starts at a random place instead. */
        public Builder setPosition(float position, int cloudHeight) {
            return this;
        }

        public Builder setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public CloudParticle build() {
            final Bitmap bitmap = new ResourceLoader(context, packageName).loadBitmap("", image);
            // The band's top is the offset as a fraction of the screen height.
            final float screenHeight = Math.max(1, context.getResources().getDisplayMetrics().heightPixels);
            final float top = offsetY / screenHeight;
            final float bottom = (offsetY + height / 4f) / screenHeight;
            final float speedX = (direction == 0 ? 1 : -1) * speed / 10f;
            return new CloudParticle(bitmap, speedX, width, Math.round(alpha * 255), top, bottom);
        }
    }
}
