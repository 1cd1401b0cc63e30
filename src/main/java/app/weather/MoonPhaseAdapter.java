/*
 * RecyclerView adapter that always lists 30 days starting today, each with its weekday, date, moon
 * phase name and phase image. Each bind builds that day's date at noon, moves it into the
 * location's GMT offset, and asks MoonTimeUtils for a phase index. The image comes from a run of
 * consecutive drawables and is mirrored when latitude is negative.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public final class MoonPhaseAdapter extends RecyclerView.Adapter {

    /**
     * Holds the application context when the activity has one, so the adapter does not keep the
     * activity alive.
     */
    private Context context;

    private String timeZoneId;

    /**
     * The pattern comes from WidgetUpdater.getDateFormat when the adapter is built; a later change
     * needs a new adapter.
     */
    private SimpleDateFormat dateFormat;

    private final Typeface robotoMedium;

    private Double latitude;

    @SuppressLint("SimpleDateFormat")
    public MoonPhaseAdapter(FragmentActivity a, String timeZoneId, Double latitude) {
        Context ctx = a;
        if (a.getApplicationContext() != null) {
            ctx = a.getApplicationContext();
        }

        this.context = ctx;
        this.latitude = latitude;
        this.timeZoneId = timeZoneId;

        this.timeZoneId = timeZoneId.replace("GMT+", "");
        this.timeZoneId = timeZoneId.replace("GMT-", "");
        this.timeZoneId = timeZoneId.trim();

        robotoMedium = WindUnitConverter.loadRobotoMediumTypeface(ctx);

        dateFormat = new SimpleDateFormat(WidgetUpdater.getDateFormat(ctx));

    }

    @Override
    public int getItemCount() {
        // The row count is fixed; position is the number of days after today.
        return 30;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder parent, int position) {

        MoonViewHolder holder = ((MoonViewHolder) parent);

        Calendar date = Calendar.getInstance();
        // Noon leaves room for setTimeZone below, which keeps the instant and moves the hour by
        // the zone difference; a difference under 12 hours keeps the same day.
        date.set(Calendar.HOUR_OF_DAY, 12);
        date.add(Calendar.DAY_OF_MONTH, position);

        String s = timeZoneId;
        // Removing GMT+ and turning GMT- into a minus leaves a bare signed offset; for example,
        // GMT-3 becomes -3.
        s = s.replace("GMT+", "");
        s = s.replace("GMT-", "-");

        s = ConditionUtils.formatTimezoneOffset(s);

        try {
            if (!s.equals("")) {
                // An unsigned offset gets a plus, so if formatTimezoneOffset returns 5:30 the zone
                // requested is GMT+5:30. TimeZone.getTimeZone returns GMT for an ID it cannot
                // parse rather than throwing.
                if (!s.startsWith("-") && !s.startsWith("+")) {
                    s = "+" + s;
                }

                TimeZone timezone = TimeZone.getTimeZone("GMT" + s);
                date.setTimeZone(timezone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int moonpPhase = MoonTimeUtils.getPhaseIndex(this.context, date);
        Calendar today = Calendar.getInstance();
        today.setTime(date.getTime());

        String dayName = ScaleUtils.getDayName(date.get(Calendar.DAY_OF_WEEK), this.context).toUpperCase();
        String dateString = dateFormat.format(date.getTime());
        String moonPhaseName = MoonTimeUtils.getPhaseName(this.context, moonpPhase);

        holder.dayText.setText(dayName);
        holder.dayText.setTypeface(robotoMedium);
        holder.dateText.setText(dateString);
        holder.phaseText.setText(moonPhaseName);

        DisplaySettings displaySettings = SettingsLoader.loadSettings(this.context);

        holder.dayText.setTextColor(displaySettings.primaryColor);
        holder.dateText.setTextColor(displaySettings.textColor);
        holder.phaseText.setTextColor(displaySettings.textColor);

        // latitude must not be null, since unboxing it throws NullPointerException; 0 counts as
        // northern.
        boolean fnb = latitude >= 0 ? true : false;

        int moonIconId = R.drawable.moon_p_00;

        // Moon phase icons are consecutive resources; the southern hemisphere shows them mirrored
        if (fnb) {
            moonIconId = R.drawable.moon_p_00 + moonpPhase;
        } else {
            if (moonpPhase != 0) {
                // The southern hemisphere shows phase p as image 30 - p: phase 7 uses moon_p_23,
                // phase 1 uses moon_p_29, and phase 0 keeps moon_p_00.
                moonIconId = R.drawable.moon_p_00 + (30 - moonpPhase);
            }
        }

        // Glide loads the drawable asynchronously; because it is bound to the application context,
        // it is not tied to the activity's lifecycle.
        Glide.with(context)
                .load(moonIconId)
                .into(holder.moonIcon);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.forecast_uc_moon, parent, false);
        return new MoonViewHolder(v);
    }


    /*
     * Nested Classes
     */

    final class MoonViewHolder extends RecyclerView.ViewHolder {

        TextView dayText;
        TextView dateText;
        TextView phaseText;

        ImageView moonIcon;

        MoonViewHolder(View view) {
            super(view);

            view.setClickable(true);

            dayText = view.findViewById(R.id.txtDay);
            dateText = view.findViewById(R.id.txtDate);
            phaseText = view.findViewById(R.id.txtMoonPhase);

            moonIcon = view.findViewById(R.id.imgIcon);

            // dayText's light face is overwritten with robotoMedium on every bind, so only the
            // date and phase text keep it.
            dayText.setTypeface(WindUnitConverter.loadRobotoLightTypeface(context));
            dateText.setTypeface(WindUnitConverter.loadRobotoLightTypeface(context));
            phaseText.setTypeface(WindUnitConverter.loadRobotoLightTypeface(context));

        }
    }
}
