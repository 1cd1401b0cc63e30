package app.weather;

/**
 * GIF decode options: format PREFER_ARGB_8888, and DISABLE_ANIMATION given false.
 */
public final class GifDecodeOptions {

    public static final Option<DecodeFormat> DECODE_FORMAT =
            Option.c(DecodeFormat.PREFER_ARGB_8888,
                    "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat");

    public static final Option<Boolean> DISABLE_ANIMATION =
            Option.c(false,
                    "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation");
}
