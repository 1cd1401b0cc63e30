/*
 * The Builder collects image names and a count range. build loads the first image from the given
 * package, draws a random count between minCount and maxCount inclusive, and sizes the image to a
 * third of the page width.
 */
package app.weather;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Flashes of light over an animated page of the given size in pixels: between minCount and
 * maxCount light images at random places at each flash.
 */
public final class LightAnimation extends AnimationSpec {

    LightAnimation(Bitmap image, int count, float size) {
        super(image, count, AnimationSpec.MODE_FLASH, 0f, 0f, size, 255, 0f, 0.5f);
    }

    public static final class Builder {
        private final Context context;
        private final String packageName;
        private final int width;
        private String[] images = new String[0];
        private int minCount = 1;
        private int maxCount = 1;

        public Builder(Context context, int width, int height, String packageName) {
            this.context = context;
            this.width = width;
            this.packageName = packageName;
        }

        public Builder setImages(String[] images) {
            this.images = images;
            return this;
        }

        public Builder setMinCount(int minCount) {
            this.minCount = minCount;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public LightAnimation build() {
            // With no images the bitmap is null. Only images[0] is loaded, so any further names
            // are ignored.
            final Bitmap bitmap = images.length == 0 ? null
                    : new ResourceLoader(context, packageName).loadBitmap("", images[0]);
            // The bound is maxCount − minCount + 1, but at least 1. With min 2 and max 5 the count
            // is 2 plus 0..3, so 2 to 5. When maxCount is below minCount the bound is 1 and the
            // count is minCount.
            final int count = minCount + new java.util.Random().nextInt(Math.max(1, maxCount - minCount + 1));
            // Image size is a third of the width: a 1080 px page gives 360.
            return new LightAnimation(bitmap, count, width / 3f);
        }
    }
}
