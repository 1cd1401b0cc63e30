package app.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images of an animated background: from an asset-pack folder when one is given, else
 * from the theme package (a drawable of the same name without extension, else its assets).
 */
public final class ResourceLoader {

    private final Context context;
    private final String packageName;

    public ResourceLoader(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * path is an asset-pack folder ending in "/" or ""; null when the image is found nowhere.
     */
    public Bitmap loadBitmap(String path, String name) {
        if (name == null || name.isEmpty()) return null;
        if (path != null && !path.isEmpty()) {
            return BitmapFactory.decodeFile(path + name);
        }
        Resources res = ResourceHelper.getResources(context, packageName);
        if (res == null) return null;
        String pkg = packageName == null || packageName.isEmpty() ? context.getPackageName() : packageName;
        int dot = name.lastIndexOf('.');
        int id = res.getIdentifier(dot > 0 ? name.substring(0, dot) : name, "drawable", pkg);
        if (id != 0) {
            return BitmapFactory.decodeResource(res, id);
        }
        try (InputStream in = res.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
