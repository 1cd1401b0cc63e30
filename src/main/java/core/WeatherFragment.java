package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;

import app.weather.IconResolver;

/**
 * Base of the forecast pages. Their activity implements Listener.
 */
public class WeatherFragment extends Fragment {

    public interface Listener {
        void onAdRequested(int adSize, String adPlacement);

        void onMeasured(int dp);

        void onRefresh();

        void onClose();
    }

    /** The weather picture of a condition, drawn at width x height; null if it fails. */
    public static BitmapDrawable getBackgroundDrawable(Context context, int conditionId, int width, int height) {
        try {
            // drawn rather than decoded, so a drawable that is no bitmap (a shape) shows too
            Drawable picture = ContextCompat.getDrawable(context, IconResolver.getConditionIconRes(conditionId));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            picture.setBounds(0, 0, width, height);
            picture.draw(new Canvas(bitmap));
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
