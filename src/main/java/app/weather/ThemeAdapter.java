package app.weather;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrotra.d3flipclockweather.premium.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Rows of the downloadable skin packs: banner, title, description and, for an installed pack, the
 * installed mark.
 */
public final class ThemeAdapter extends ArrayAdapter<ThemeItem> {

    private final WeakReference<Activity> activity;
    private final ArrayList<ThemeItem> themes;

    public ThemeAdapter(WeakReference<Activity> activity, ArrayList<ThemeItem> themes) {
        super(activity.get(), R.layout.theme_rowlayout, themes);
        this.activity = activity;
        this.themes = themes;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = activity.get().getLayoutInflater().inflate(R.layout.theme_rowlayout, parent, false);
        }
        ThemeItem item = themes.get(position);
        ((ImageView) view.findViewById(R.id.imgIcon)).setImageResource(item.icon);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(item.title);
        ((TextView) view.findViewById(R.id.txtDescription)).setText(item.description);
        view.findViewById(R.id.txtInstalled).setVisibility(item.installed ? View.VISIBLE : View.GONE);
        return view;
    }
}
