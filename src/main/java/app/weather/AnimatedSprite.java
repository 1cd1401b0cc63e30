/*
 * Draws one frame at a time from a horizontal strip of animation frames loaded through
 * AssetImages, and can pulse its transparency. Builder collects the settings, and build() hands
 * them to the constructor and then to setup(). setup() loads and scales the strip, reads the frame
 * count from the file name, and works out the tick interval, fade step and on-screen position.
 * Each advance() call counts one tick, moves sourceRect on once tickInterval ticks have passed,
 * and steps alpha; draw() then copies the current frame to the canvas. paint and frames stay null
 * until setup() has run, so draw() and advance() need it first.
 */
package app.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import common.AssetImages;

public final class AnimatedSprite extends AnimatedDrawable {

    private final Context context;
    private final int viewWidth;
    private final int viewHeight;
    private final int offsetTop;
    private final int spacing;
    private final boolean rightAligned;
    private final int topMargin;
    private final int alphaLevel;
    private final boolean mirrored;
    private final boolean loop;
    private final int alignMode;
    private final int frameCountSetting;
    private final int frameSizeRatio;
    private final String fileName;
    private final String basePath;

    private int margin;
    private float alpha;

    private Paint paint;
    private Bitmap frames;
    private int frameSize;
    private int frameWidth;
    private int tickCount;
    private int tickInterval;
    private int currentFrame;
    private int frameCount;
    private boolean running;

    private final Rect sourceRect = new Rect();
    private final Rect destRect = new Rect();

    private int offsetX;
    private int offsetY;
    private int opacity;
    private boolean fadingIn;
    private float alphaStep;
    private String pathPrefix;

    /**
     * Finishes a sprite the constructor has filled; build() calls it right after construction. The
     * order of steps matters: frameCount must be parsed before the strip is scaled, and frameSize
     * must be settled before the strip width and offsets use it.
     */
    static void setup(AnimatedSprite sprite) {
        // A frame width of zero or less from setFrameWidth falls back to the whole view width.
        if (sprite.frameSize <= 0) {
            sprite.frameSize = sprite.viewWidth;
        }

        int value = sprite.alphaLevel;
        // The interval shrinks as alphaLevel grows: level 0 gives 80 ticks per frame, 50 gives 40,
        // and 100 gives 0. The next check raises 0 to 1 so the counter in advance() can still
        // reach it.
        sprite.tickInterval = (int)(((long)(100 - value) * 80L / 100L));
        if (sprite.tickInterval == 0) {
            sprite.tickInterval = 1;
        }

        value = sprite.margin;
        // A positive margin turns on pulsing in advance() and also sets the step: margin 17 gives
        // 17 × 30 / 255 = 2.0 alpha units per tick. With a margin of zero or less, the default
        // step of 5 is kept, but advance() never fades.
        if (value > 0) {
            sprite.alphaStep = (float)value * 30.0F / 255.0F;
        }

        sprite.paint = new Paint();
        // a "_sp_<count>" part in the file name gives the number of frames in the strip
        if (sprite.fileName.toLowerCase().contains("_sp_")) {
            // The count is the text between "_sp_" and the first dot: "rain_sp_6.png" is cut to
            // "rain_sp_6" and then to "6". The marker's index comes from the lowercased full name,
            // which keeps the same positions, so the marker may be written in any case. Text that
            // is not a number is logged and leaves frameCount at 1.
            String countText = sprite.fileName.substring(0, sprite.fileName.indexOf("."));
            countText = countText.substring(sprite.fileName.toLowerCase().indexOf("_sp_") + 4);

            try {
                sprite.frameCount = Integer.parseInt(countText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Bitmap bitmap = AssetImages.loadBitmap(
            sprite.context, sprite.basePath, sprite.pathPrefix + sprite.fileName);
        // The strip is scaled so that each frame is frameSize wide, keeping the aspect ratio: 6
        // frames of size 60 from a 600 × 100 image give 360 × 60. If either scaled side comes out
        // 0, the image is kept as loaded.
        value = sprite.frameSize;
        int size = sprite.frameCount;
        value *= size;
        size = (int)((float)bitmap.getHeight() * (float)value / (float)bitmap.getWidth());
        if (value != 0 && size != 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, value, size, true);
        }

        sprite.frames = bitmap;
        sprite.frameWidth = sprite.frameSize;
        value = sprite.currentFrame;
        size = bitmap.getHeight();
        Rect rect = sprite.sourceRect;
        rect.left = value * sprite.frameWidth;
        rect.right = rect.left + sprite.frameWidth;
        rect.top = 0;
        rect.bottom = size;
        sprite.currentFrame = 0;
        // A mirrored sprite is centred: a 400-wide view with frameSize 60 gives x = 170. With
        // loop, the frame is anchored at the right edge and shifted by spacing, rightwards when
        // rightAligned. Otherwise it sits spacing from the left edge, or at -spacing when
        // rightAligned.
        if (sprite.mirrored) {
            sprite.offsetX = (sprite.viewWidth - sprite.frameSize) / 2;
        } else if (sprite.loop) {
            if (sprite.rightAligned) {
                sprite.offsetX = sprite.viewWidth - sprite.frameSize + sprite.spacing;
            } else {
                sprite.offsetX = sprite.viewWidth - sprite.frameSize - sprite.spacing;
            }
        } else if (sprite.rightAligned) {
            sprite.offsetX = -sprite.spacing;
        } else {
            sprite.offsetX = sprite.spacing;
        }

        // Frame height on screen, by integer division: setFrameCount's value, 1 unless set. For
        // example, ratio 2, size 60 and setting 3 give 40.
        size = sprite.frameSizeRatio * sprite.frameSize / sprite.frameCountSetting;
        // In mode 1 and in modes other than 2, a positive topMargin puts y at viewHeight −
        // topMargin. Without one, mode 1 subtracts size and offsetTop from the view height (500 −
        // 40 − 10 = 450), and the other modes use offsetTop as y. Mode 2 uses viewHeight − size −
        // topMargin.
        value = sprite.alignMode;
        if (value != 1) {
            if (value != 2) {
                value = sprite.topMargin;
                if (value > 0) {
                    sprite.offsetY = sprite.viewHeight - value;
                } else {
                    sprite.offsetY = sprite.offsetTop;
                }
            } else {
                sprite.offsetY = sprite.viewHeight - size - sprite.topMargin;
            }
        } else {
            value = sprite.topMargin;
            if (value > 0) {
                sprite.offsetY = sprite.viewHeight - value;
            } else {
                sprite.offsetY = sprite.viewHeight - size - sprite.offsetTop;
            }
        }

    }

    /**
     * Copies the Builder's settings; frameSize comes from setFrameWidth through getFrameCount.
     * opacity is first set to 0 and then takes the builder's frame delay, 20 unless setFrameDelay
     * changed it, and getOpacity() returns that value.
     */
    AnimatedSprite(AnimatedSprite.Builder builder) {
        super();
        this.opacity = 0;
        this.running = true;
        this.frameCount = 1;
        this.tickInterval = 60;
        this.alphaStep = 5.0F;
        this.pathPrefix = "";
        this.fadingIn = true;
        this.context = Builder.getContext (builder);
        this.viewWidth = Builder.getWidth(builder);
        this.viewHeight = Builder.getHeight(builder);
        this.frameSize = Builder.getFrameCount(builder);
        this.offsetTop = builder.offsetTop;
        this.spacing = builder.spacing;
        this.rightAligned = builder.rightAligned;
        this.topMargin = builder.topMargin;
        this.alphaLevel = builder.alphaLevel;
        this.margin = builder.margin;
        this.mirrored = builder.mirrored;
        this.loop = builder.loop;
        this.alignMode = builder.alignMode;
        this.frameCountSetting = builder.frameCountSetting;
        this.frameSizeRatio = builder.frameSizeRatio;
        this.alpha = Builder.getAlpha(builder);
        this.fileName = Builder.getName(builder);
        this.basePath = Builder.getPath(builder);
        this.opacity = Builder.getDelay(builder);
        this.pathPrefix = Builder.getPrefix(builder);
    }

    /**
     * Mutable holder for sprite settings. The setters return nothing, so each one is a separate
     * call before build(); the fields without a private modifier are read directly by the sprite's
     * constructor.
     */
    public static final class Builder {
        private Context context;
        private int width;
        private int height;
        private int frameSizeValue;
        private String name;
        private String path;
        private String prefix;
        private int frameDelay;
        private float alphaValue;
        int offsetTop;
        int topMargin;
        int alphaLevel;
        int spacing;
        boolean rightAligned;
        int margin;
        boolean mirrored;
        boolean loop;
        int alignMode;
        int frameCountSetting;
        int frameSizeRatio;

        /**
         * With frameSizeRatio left at 0, setup() computes a height of 0 for vertical placement
         * unless setFrameSize is called.
         */
        public Builder(Context context, int width, int height, String path) {
            this.frameDelay = 20;
            this.alphaValue = 255.0F;
            this.offsetTop = 0;
            this.topMargin = 0;
            this.alphaLevel = 0;
            this.spacing = 0;
            this.rightAligned = false;
            this.margin = 0;
            this.mirrored = false;
            this.loop = false;
            this.alignMode = 0;
            this.frameCountSetting = 1;
            this.frameSizeRatio = 0;
            this.prefix = "";
            this.context = context;
            this.width = width;
            this.height = height;
            this.path = path;
        }

        public final void setLoop(boolean loop) {
            this.loop = loop;
        }

        public final void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public final void setFrameWidth(int frameWidth) {
            this.frameSizeValue = frameWidth;
        }

        public final void setName(String name) {
            this.name = name;
        }

        static float getAlpha(AnimatedSprite.Builder builder) {
            return builder.alphaValue;
        }

        static int getDelay(AnimatedSprite.Builder builder) {
            return builder.frameDelay;
        }

        static int getFrameCount(AnimatedSprite.Builder builder) {
            return builder.frameSizeValue;
        }

        static int getHeight(AnimatedSprite.Builder builder) {
            return builder.height;
        }

        static String getName(AnimatedSprite.Builder builder) {
            return builder.name;
        }

        static String getPath(AnimatedSprite.Builder builder) {
            return builder.path;
        }

        static String getPrefix(AnimatedSprite.Builder builder) {
            return builder.prefix;
        }

        static int getWidth(AnimatedSprite.Builder builder) {
            return builder.width;
        }

        static Context getContext (AnimatedSprite.Builder builder) {
            return builder.context;
        }

        public final void setOffsetTop(int offsetTop) {
            this.offsetTop = offsetTop;
        }

        public final void setMargin(int margin) {
            this.margin = margin;
        }

        /**
         * Sets the divisor of setup()'s frame height formula; the number of frames in the strip
         * comes from the file name instead.
         */
        public final void setFrameCount(int frameCount) {
            this.frameCountSetting = frameCount;
        }

        /**
         * A delay of zero or less is ignored, and the previous value is kept.
         */
        public final void setFrameDelay(int frameDelay) {
            if (frameDelay > 0) {
                this.frameDelay = frameDelay;
            }
        }

        public final void setAlphaLevel(int alphaLevel) {
            this.alphaLevel = alphaLevel;
        }

        public final void setSpacing(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Sets the multiplier of setup()'s frame height formula, not a pixel size.
         */
        public final void setFrameSize(int frameSize) {
            this.frameSizeRatio = frameSize;
        }

        public final void enableMirror() {
            this.mirrored = true;
        }

        public final void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
        }

        public final void resetAlpha() {
            this.alphaValue = 255.0F;
        }

        public final AnimatedSprite build() {
            AnimatedSprite sprite = new AnimatedSprite(this);
            AnimatedSprite.setup(sprite);
            return sprite;
        }

        public final void setAlignMode(int alignMode) {
            this.alignMode = alignMode;
        }

        public final void setRightAligned(boolean rightAligned) {
            this.rightAligned = rightAligned;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // alpha is truncated to an int for the paint. The target rectangle is one frame wide and
        // as tall as the scaled strip, placed at the offsets setup() computed.
        this.paint.setAlpha((int)this.alpha);
        Rect rect = this.destRect;
        rect.left = this.offsetX;
        rect.right = rect.left + this.frameWidth;
        rect.top = this.offsetY;
        rect.bottom = rect.top + this.frames.getHeight();
        canvas.drawBitmap(this.frames, this.sourceRect, this.destRect, this.paint);
    }

    @Override
    public final int getOpacity() {
        return this.opacity;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
    }

    /**
     * With tickInterval 40 and 6 frames, the frame changes every 40 calls and the whole cycle
     * takes 240; after the last frame it wraps to 0.
     */
    @Override
    public final void advance() {
        if (this.running) {
            int value = this.tickCount;
            this.tickCount = value + 1;
            if (this.tickCount == this.tickInterval) {
                this.tickCount = 0;
                value = this.currentFrame;
                if (value < this.frameCount - 1) {
                    this.currentFrame++;
                } else {
                    this.currentFrame = 0;
                }

                value = this.currentFrame;
                int width = this.frameWidth;
                int height = this.frames.getHeight();
                Rect rect = this.sourceRect;
                rect.left = value * width;
                rect.right = rect.left + width;
                rect.top = 0;
                rect.bottom = height;
            }

            // Alpha climbs by alphaStep until it passes 255, is clamped there and starts falling;
            // once it drops below 0 it is clamped and rises again. With step 2, the fall from 255
            // to 0 takes 128 ticks.
            if (this.margin > 0) {
                if (this.fadingIn) {
                    this.alpha += this.alphaStep;
                    if (this.alpha > 255.0F) {
                        this.alpha = 255.0F;
                        this.fadingIn = false;
                    }
                } else {
                    this.alpha -= this.alphaStep;
                    if (this.alpha < 0.0F) {
                        this.alpha = 0.0F;
                        this.fadingIn = true;
                    }
                }

            }
        }
    }
}
