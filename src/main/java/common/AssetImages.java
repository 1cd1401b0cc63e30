package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Images of the animation scenes. folder is an installed asset pack's folder (an absolute path)
 * or a folder inside the app's assets ("" for their top).
 */
public final class AssetImages {

    private AssetImages() {
    }

    /**
     * null when the image is missing or can't be decoded.
     */
    public static Bitmap loadBitmap(Context context, String folder, String name) {
        if (isPackFolder(folder)) {
            return BitmapFactory.decodeFile(new File(folder, name).getPath());
        }
        try (InputStream in = context.getAssets().open(assetName(folder, name))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            SoundLog.error("[ani]", "no image " + assetName(folder, name));
            return null;
        }
    }

    /**
     * The image as a path or an asset URI that Glide loads.
     */
    public static String getAssetPath(Context context, String folder, String name) {
        return isPackFolder(folder) ? new File(folder, name).getPath() : "file:///android_asset/" + assetName(folder, name);
    }

    static boolean isPackFolder(String folder) {
        return folder != null && folder.startsWith("/");
    }

    static String assetName(String folder, String name) {
        return folder == null || folder.isEmpty() ? name : new File(folder, name).getPath();
    }
}
