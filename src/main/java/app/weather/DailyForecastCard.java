/*
 * Builds the daily-forecast card. _populate sets up the title and the see-more link, then inflates
 * one column for each day, up to DAY_COUNT days, into df_data_container. It hands the same days,
 * count and column width to drawGraph. drawGraph paints the highs and lows into a bitmap exactly
 * as wide as the columns, so each point sits over the centre of its day. A tap on a column calls
 * openDay with that column's index. parse turns an unreadable number into 0 instead of throwing.
 */
package app.weather;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.WeatherFutureForecastActivity;

import java.util.ArrayList;

/**
 * The daily forecast: one column per day (weekday, icon, chance of precipitation) over a graph of
 * the highs and lows. A tapped day opens the future-day pager on that day.
 */
final class DailyForecastCard extends ForecastSectionBase {

    /**
     * This caps the number of columns; a shorter forecast shows only the days it has.
     */
    private static final int DAY_COUNT = 7;

    DailyForecastCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    void _populate() {
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        initLayout(R.id.dailyForecastLayout);
        TextView title = rootView.findViewById(R.id.df_title);
        title.setTypeface(screenState.typeface);
        title.setTextColor(screenState.displaySettings.titleColor);
        // With showMoreLinks off the see-more hot spot is hidden; otherwise the link takes the
        // link colour and the hot spot gets the screen's shared listener.
        if (screenState.showMoreLinks) {
            ((TextView) rootView.findViewById(R.id.dfTxtMore)).setTextColor(screenState.displaySettings.linkColor);
            rootView.findViewById(R.id.dfSeeMoreHotSpot).setOnClickListener(screenState.seeMoreListener);
        } else {
            rootView.findViewById(R.id.dfSeeMoreHotSpot).setVisibility(View.GONE);
        }

        ArrayList<ChartEntry> days = screenState.forecastData.getDailyForecasts();
        int count = Math.min(DAY_COUNT, days.size());
        // With no days the columns and the graph are left untouched. This also keeps the width
        // division below from dividing by zero.
        if (count == 0) return;
        int margin = (int) screenState.resources.getDimension(R.dimen.wcv_main_layout_padding);
        // Each column gets an equal share of the screen width less the padding on both sides.
        // Example: a width of 1080, a margin of 30 and 7 days give 1020 / 7 = 145 px per column;
        // integer division drops the remainder.
        int dayWidth = (screenState.screenWidth - margin * 2) / count;
        LinearLayout cells = rootView.findViewById(R.id.df_data_container);
        // Clearing first keeps a repeated populate from adding a second set of columns.
        cells.removeAllViews();
        boolean percent = ScaleUtils.usesPercentPrecip(screenState.units);
        for (int i = 0; i < count; i++) {
            ChartEntry day = days.get(i);
            View v = screenState.activity.getLayoutInflater().inflate(R.layout.wcvi_daily_record, cells, false);
            v.setLayoutParams(new LinearLayout.LayoutParams(dayWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView name = v.findViewById(R.id.day);
            name.setTypeface(screenState.typeface);
            name.setTextColor(screenState.displaySettings.titleColor);
            name.setText(formatDateLabel(day.date).toUpperCase());
            ImageView icon = v.findViewById(R.id.icon);
            if (!screenState.useResourceIcons) {
                // Daily icons always use the day variant.
                icon.setImageResource(IconResolver.getIconResId(0, day.conditionId, true));
            } else {
                icon.setImageDrawable(IconResolver.loadIconDrawable(screenState.activity, 0, day.conditionId, true));
            }
            TextView precip = v.findViewById(R.id.precipProb);
            // Only providers that give a chance of precipitation show the percentage; for the
            // others the row is hidden. An unreadable chance shows as 0%.
            if (percent) {
                precip.setTextColor(screenState.displaySettings.textColor);
                precip.setText(Math.round(parse(day.precipitationProbability)) + "%");
            } else {
                precip.setVisibility(View.GONE);
            }
            // The index is copied into a final local so that each click handler keeps its own day;
            // 0 is the first column.
            final int forecastDay = i;
            v.setOnClickListener(view -> openDay(forecastDay));
            cells.addView(v);
        }
        drawGraph(days, count, dayWidth);
    }

    /** The future-day pager on the tapped day, as the older page opened it. */
    private void openDay(int forecastDay) {
        Intent intent = new Intent(screenState.activity, WeatherFutureForecastActivity.class);
        intent.putExtra("location_index", screenState.locationIndex);
        intent.putExtra("forecast_day", forecastDay);
        screenState.activity.startActivity(intent);
    }

    /** The highs (accent colour) and lows over the day columns, each point labelled. */
    private void drawGraph(ArrayList<ChartEntry> days, int count, int dayWidth) {
        ImageView graphView = rootView.findViewById(R.id.df_graphView);
        // The graph is as wide as all the columns together, so every point lines up under its
        // column's centre.
        int width = dayWidth * count;
        int height = (int) screenState.resources.getDimension(R.dimen.wcv_df_graph_height);
        graphView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        int[] highs = new int[count];
        int[] lows = new int[count];
        // The max is taken only over the highs and the min only over the lows, so both lines share
        // one scale from the lowest low to the highest high.
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            highs[i] = ScaleUtils.convertTemperature(days.get(i).tempMax, screenState.useCelsius);
            lows[i] = ScaleUtils.convertTemperature(days.get(i).tempMin, screenState.useCelsius);
            max = Math.max(max, highs[i]);
            min = Math.min(min, lows[i]);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float textSize = screenState.resources.getDimension(R.dimen.wcv_ts_graph_value);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(textSize);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(screenState.displaySettings.graphColor);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStrokeWidth(screenState.resources.getDimension(R.dimen.wcv_hf_graph_line_width));
        // A margin of 1.5 text sizes above and below leaves room for the labels drawn over the
        // highs and under the lows.
        float top = textSize * 1.5f;
        float bottom = height - textSize * 1.5f;
        // A floor of 1 stops a division by zero when every value is equal; all points then sit on
        // the bottom line.
        float range = Math.max(1, max - min);
        for (int pass = 0; pass < 2; pass++) {
            int[] values = pass == 0 ? highs : lows;
            // Pass 0 draws the highs in scaleFactor and pass 1 draws the lows in ticks. Both
            // passes use the same text paint for the labels.
            line.setColor(pass == 0 ? screenState.displaySettings.scaleFactor : screenState.displaySettings.ticks);
            float prevX = 0;
            float prevY = 0;
            for (int i = 0; i < count; i++) {
                float x = dayWidth * i + dayWidth / 2f;
                // Values map linearly from min at the bottom to max at the top. Example: with min
                // 10, max 20, top 30 and bottom 170, a value of 15 gives 170 - 5/10 * 140 = 100.
                float y = bottom - (values[i] - min) / range * (bottom - top);
                // Each segment joins a point to the one before it, so the first point gets only
                // its dot and its label.
                if (i > 0) canvas.drawLine(prevX, prevY, x, y, line);
                canvas.drawCircle(x, y, line.getStrokeWidth() * 2, line);
                // High labels go half a text size above their point and low labels 1.2 text sizes
                // below it, so they stay clear of the lines.
                canvas.drawText(values[i] + "\u00b0", x, pass == 0 ? y - textSize / 2 : y + textSize * 1.2f, text);
                prevX = x;
                prevY = y;
            }
        }
        graphView.setImageBitmap(bitmap);
    }

    private static float parse(String number) {
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
