package common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.weather.PreferenceStore;

/**
 * The weather screen's sections in the order of the "weather_layout_order" setting
 * (semicolon-separated tokens such as "WL_DAILY;WL_HOURLY;WL_RADAR", read by the forecast screen).
 * Dragging a row by its handle moves it, and every move saves the new order.
 */
public final class WeatherLayoutAdapter extends RecyclerView.Adapter<WeatherLayoutAdapter.SectionHolder> {

    /** The order used until one is saved; unknown tokens in a saved order are dropped. */
    private static final String DEFAULT_ORDER = "WL_DAILY;WL_HOURLY;WL_RADAR";
    private static final String KEY = "weather_layout_order";

    private final Activity activity;
    private final DragStartListener dragStartListener;
    private final List<String> sections = new ArrayList<>();

    public WeatherLayoutAdapter(Activity activity, DragStartListener dragStartListener) {
        this.activity = activity;
        this.dragStartListener = dragStartListener;
        String order = PreferenceStore.getInstance().getString(activity, KEY, DEFAULT_ORDER);
        for (String token : order.split(";")) {
            String section = token.trim();
            if (getLabel(section) != 0 && !sections.contains(section)) {
                sections.add(section);
            }
        }
        // sections missing from a saved order go to the end
        for (String section : DEFAULT_ORDER.split(";")) {
            if (!sections.contains(section)) {
                sections.add(section);
            }
        }
    }

    private static int getLabel(String section) {
        switch (section) {
            case "WL_DAILY":
                return R.string.wl_daily;
            case "WL_HOURLY":
                return R.string.wl_hourly;
            case "WL_RADAR":
                return R.string.wl_radar;
            default:
                return 0;
        }
    }

    /** Moves the row at from to to and saves the order. */
    public void onItemMove(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(sections, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(sections, i, i - 1);
        }
        notifyItemMoved(from, to);
        PreferenceStore.getInstance().putString(activity, KEY, String.join(";", sections));
    }

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.weather_layout_rowlayout, parent, false);
        return new SectionHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
        holder.name.setText(getLabel(sections.get(position)));
        holder.handle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragStartListener.startDrag(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    static final class SectionHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View handle;

        SectionHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtName);
            handle = view.findViewById(R.id.imgDragHandle);
        }
    }
}
