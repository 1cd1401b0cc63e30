package core;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.fragment.app.Fragment;

import com.zalrotra.utilities.ColorUtils;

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

    /** The weather photo of a condition, decoded at about width x height; null if it fails. */
    public static BitmapDrawable getBackgroundDrawable(Context context, int conditionId, int width, int height) {
        try {
            return new BitmapDrawable(context.getResources(), ColorUtils.decodeSampledBitmapFromResource(
                    context.getResources(), IconResolver.getConditionIconRes(conditionId), width, height));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
