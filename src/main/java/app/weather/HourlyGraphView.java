/*
 * Renders an hourly temperature chart into a bitmap and shows it in an ImageView, using
 * ChartAdapter for the canvas, the scaling and the dot drawing. getItems slices a window of up to
 * visibleCount hours starting at offset from the chart data and caches it, which also sets
 * itemCount. drawGraph walks that window and converts each temperature to the display unit. For
 * each hour it draws a line segment from the previous point, a dot and a degree label. The label
 * is bold when the entry's hour matches the current hour. The paints and the item window are built
 * once and reused on later draws.
 */
package app.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.util.ArrayList;
import java.util.Calendar;

public final class HourlyGraphView extends ChartAdapter {
    private final int itemWidth;
    private final int graphHeight;
    private final int textColor;
    private final int textSize;
    private final int padding;
    private final int pointRadius;
    private final boolean showDots;
    private final int lineWidth;
    private final int lineColor;
    private final int normalColor;
    private final int highlightColor;

    private Paint titlePaint;
    private Paint linePaint;

    private ArrayList<HourlyForecast> items;
    private boolean imperialUnits;

    private int minTemp;
    private int maxTemp;

    private int drawnCount = 0;

    private int prevX = -1;
    private int prevY = -1;

    private boolean isCurrentHour = false;

    public HourlyGraphView(Context context, ChartData chartData, int offset, int itemWidth, int showTodayVal, int visibleCount,
                           int textSize, int textColor, int padding, int pointRadius, int lineWidth, int lineColor, int normalColor, int highlightColor, int graphHeight) {
        super(context, chartData);
        super.offset = offset;
        // A zero or negative visibleCount falls back to 24 hours.
        this.visibleCount = visibleCount > 0 ? visibleCount : 24;
        this.itemWidth = itemWidth > 0 ? itemWidth : computeItemWidth();
        context.getResources().getInteger(R.integer.wcv_graph_line_alpha);
        this.lineWidth = lineWidth;
        this.lineColor = lineColor;
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;
        this.textColor = textColor;
        this.graphHeight = graphHeight;
        this.padding = padding;
        this.pointRadius = pointRadius;
        this.showDots = false;

        // A textSize of 0 selects WindUnitConverter.defaultTextSize.
        if (textSize != 0) {
            this.textSize = textSize;
        } else {
            this.textSize = WindUnitConverter.defaultTextSize;
        }
    }

    @Override
    public int getMinTemp() {
        // Stores the superclass result in a field. The highlight check in drawGraph reads minTemp
        // and maxTemp, which hold whatever the most recent calls here returned.
        return minTemp = super.getMinTemp();
    }

    @Override
    public int getMaxTemp() {
        return maxTemp = super.getMaxTemp();
    }

    @Override
    public int getXForIndex(int index) {
        // Centres each point in its slot; for example, with itemWidth 40, index 2 gives 80 + 20 =
        // 100.
        return index * itemWidth + itemWidth / 2;
    }

    @Override
    public int getItemWidth() {
        return itemWidth;
    }

    public final void drawGraph(ImageView imageView, int width, int height) {
        if (titlePaint == null) {
            titlePaint = new Paint();
            titlePaint.setAntiAlias(true);
            titlePaint.setTextAlign(Paint.Align.CENTER);
            titlePaint.setTextSize(textSize);
            titlePaint.setStyle(Paint.Style.FILL);
            titlePaint.setColor(textColor);
            titlePaint.setTypeface(FontLoader.getTypeface(context, WindUnitConverter.fontName));
        }

        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(lineWidth);
        }

        // Imperial means not Celsius; convertTemperature receives the inverse, a Celsius flag.
        imperialUnits = !ApplicationUtilities.isCelsius(context);

        // getItems runs before sizing so that the window and itemCount are ready before the loop
        // below uses them.
        getItems();
        setSize(width, height);

        // Resets the per-draw line state so that a redraw starts a new line instead of joining the
        // last point of the previous draw.
        drawnCount = 0;
        prevX = -1;
        prevY = -1;

        Canvas canvas = createCanvas();

        ArrayList<HourlyForecast> items = getItems();

        int x, y, temp, appTemp, hour, idx;

        drawBackground(canvas);

        // draw datapoints
        int cnt = 0;
        idx = 0;
        temp  = 0;
        appTemp = 0;

        // Stops at whichever comes first, itemCount or visibleCount.
        while (idx < itemCount && cnt < visibleCount) {
            HourlyForecast hourlyForecast = items.get(idx);
            // If a temperature does not parse, temp keeps the previous item's value, or 0 for the
            // first item, so the point is still drawn.
            try {
                temp = ScaleUtils.convertTemperature(Float.parseFloat(hourlyForecast.temperature), !imperialUnits);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                appTemp = ScaleUtils.convertTemperature(Float.parseFloat(hourlyForecast.feelsLike), !imperialUnits);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            hour = hourlyForecast.hour;
            int scaledX = getXForIndex(cnt);
            int scaledY = getYForValue(temp);
            int scaledY2 = getYForValue(appTemp);

            if (showDots) {
                drawPoint(canvas, scaledX, scaledY, WindUnitConverter.pointColor);
            }

            x = scaledX;
            y = scaledY;

            if (cnt != 0) {
                int px, py;

                // The segment runs from padding right of the previous point to padding left of
                // this one; with prevX 20, x 60 and padding 4 it spans 24 to 56, leaving a gap
                // around each dot.
                px = prevX + padding;
                py = prevY;

                if (drawnCount > 0) {
                    // connect the line to the previous point
                    canvas.drawLine(px, py, x + padding - padding * 2, scaledY, linePaint);
                } else {
                    // connect the line to the edge
                    canvas.drawLine(0 + padding, scaledY, x + padding - padding * 2, scaledY, linePaint);
                }
            }

            if (showDots && drawnCount > 0) {
                drawConnector(prevX, prevY, x, y, x, getBaseline(), prevX, getBaseline(),
                        WindUnitConverter.areaStartColor, WindUnitConverter.areaEndColor);
            }

            idx = idx + 1;
            cnt = cnt + 1;

            // The current hour is read for each item. isCurrentHour is a field that persists
            // across draws, so the typeface changes only when the match state flips.
            Calendar calendar = Calendar.getInstance();

            boolean isCurrentHour2 = hour == calendar.get(Calendar.HOUR_OF_DAY);

            if (isCurrentHour != isCurrentHour2) {
                isCurrentHour = isCurrentHour2;
                // typeface
                if (isCurrentHour2) {
                    titlePaint.setTypeface(Typeface.create(FontLoader.getTypeface(context, WindUnitConverter.fontName), Typeface.BOLD));
                } else {
                    titlePaint.setTypeface(FontLoader.getTypeface(context, WindUnitConverter.fontName));
                }
            }

            // draw dots on top
            int defaultColor = normalColor;
            // cnt has already been incremented, so cnt - 1 is this item's index and xx equals
            // scaledX.
            int xx = getXForIndex(cnt - 1);
            scaledY = getYForValue(temp);
            scaledY2 = getYForValue(appTemp);

            int valueColor = defaultColor;
            // Highlights the maximum only when it differs from the minimum; if every hour has the
            // same temperature, min equals max and no dot is highlighted.
            if (temp != minTemp && temp == maxTemp) {
                valueColor = highlightColor;
            }

            drawDot(canvas, xx, scaledY, padding, pointRadius, valueColor, valueColor);

            String s = formatTemperature(temp) + "\u00B0";

            // The label sits 3 * padding pixels above the dot, via getLabelY.
            canvas.drawText(s, scaledX, getLabelY(scaledY), titlePaint);

            // Remembers this point as the start of the next segment.
            prevX = x;
            prevY = y;
            drawnCount = drawnCount + 1;
        }

        imageView.setImageBitmap(getBitmap());
    }

    @Override
    public boolean isFilled() {
        return true;
    }

    @Override
    public int getBackgroundColor() {
        return WindUnitConverter.backgroundColor;
    }

    public final ArrayList<HourlyForecast> getItems() {
        // Takes visibleCount items when they fit after offset, otherwise the rest of the list. For
        // example, 48 hours, offset 40 and visibleCount 24 give 8 items, from index 40 to 48. An
        // offset past the list end gives a negative length, and subList throws.
        if (items == null) {
            ArrayList<HourlyForecast> itemsList = getChartData().getHourlyForecast().getHours();
            int newOffset = offset;
            if (newOffset + visibleCount <= itemsList.size()) {
                newOffset = visibleCount;
            } else {
                newOffset = itemsList.size() - offset;
            }
            items = new ArrayList<>(itemsList.subList(offset, offset + newOffset));
            itemCount = items.size();
        }
        return items;
    }

    @Override
    public int getHourAt(int index) {
        return getItems().get(index).hour;
    }

    @Override
    public int getValueAt(int index) {
        // An index past the end is clamped to the last item; negative indices are not adjusted.
        if (index >= itemCount) {
            index = itemCount - 1;
        }
        if (index >= itemCount) {
            index = itemCount - 1;
        }

        return ScaleUtils.convertTemperature(Float.parseFloat(getItems().get(index).temperature), !imperialUnits);
    }

    @Override
    public int getGridColor() {
        return WindUnitConverter.gridColor;
    }

    @Override
    public int getAxisColor() {
        return WindUnitConverter.axisColor;
    }

    @Override
    public int getGraphHeight() {
        return graphHeight;
    }

    @Override
    public int getLabelY(int y) {
        // With padding 4, the label baseline is 12 pixels above y.
        return y - (int)(padding * 3.0);
    }
}
