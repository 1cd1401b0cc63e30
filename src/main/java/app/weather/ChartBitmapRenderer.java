/*
 * drawChart builds its Paint on first use from the WindUnitConverter static settings, then calls
 * getSamples, which takes up to 24 items from startIndex and sets itemCount. It then sizes the
 * canvas and draws each sample as a point, a line to the previous point, a gradient fill down to
 * the base, and a text label. In textual mode values come from parsed percentage text, and a
 * second pass adds circles. Otherwise precipitation is converted to the user's unit and scaled by
 * 100. The finished bitmap is set on the given ImageView.
 */
package app.weather;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Draws a chart of forecast values into an image view
 */
public final class ChartBitmapRenderer extends ChartAdapter
{
    /**
     * Column of the next point; reset to 0 on each draw, and drawing stops at 24.
     */
    private int barIndex = 0;

    /**
     * Previous point's coordinates, used to join each point to the one before; -1 before the first
     * point.
     */
    private int lastX = -1;
    private int lastY = -1;
    private boolean isTextual;
    /**
     * Built on the first getSamples call and reused by every later draw and getValueAt.
     */
    private ArrayList<ChartEntry> samples;
    private Paint paint;

    public ChartBitmapRenderer(FragmentActivity activity, ChartData data, boolean isTextual)
    {
        super(activity, data);
        // With these values the chart shows at most the first 24 items of the data.
        startIndex = 0;
        maxItems = 24;
        this.isTextual = isTextual;
    }

    @Override
    public final int getItemPadding(int index) {
        return 0;
    }

    @Override
    public final int getMaxCount() {
        if (isTextual) {
            // Textual values are percentages, so the fixed maximum is 100; otherwise the base
            // class decides.
            return 100;
        } else {
            return super.getMaxCount();
        }
    }

    public final void drawChart(ImageView imageView, int width, int height) 
    {
        // Built once and reused. resetPaint clears it so the next draw picks up the current
        // WindUnitConverter settings.
        if (paint == null) 
        {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(WindUnitConverter.chartTextSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(WindUnitConverter.chartTextColor);
            paint.setTypeface(FontLoader.loadTypeface(context, WindUnitConverter.chartFontName));
        }

        this.getSamples();

        setDimensions(width, height);
        // Cleared on every draw so a repeated call starts again at the left edge.
        barIndex = 0;
        this.lastX = -1;
        this.lastY = -1;

        Canvas canv = getCanvas();

        ArrayList<ChartEntry> entries = this.getSamples();

        prepareCanvas(canv);

        // row advances only at the bottom of the body, and the loop stops at itemCount or at 24
        // bars.
        for (int row = 0; row < super.itemCount; row += 0) 
        {
            if (row >= super.itemCount) 
            {
                break;
            } 
            else if (barIndex >= 24) 
            {
                break;
            }

            ChartEntry entry = entries.get(row);
            float val = 0;

            if (isTextual)
            {
                // Unlike in getValueAt, a non-numeric percentText throws NumberFormatException
                // here.
                val = Float.parseFloat(entry.percentText.trim());
            }
            else
            {
                int precipitationUnitCode = WindUnitConverter.getPrecipitationUnitCode(ApplicationUtilities.getPrecipitationUnit(context));
                // Multiplying by 100 keeps two decimals through the int cast; 0.37 in the user's
                // unit becomes 37.
                val = 100.0F * UnitConverter.convertPrecipitation(entry.amount, precipitationUnitCode);
            }

            int y = (int) val;
            int x = isTextual ? getColumnCenterX(barIndex)
                    : this.getColumnX(barIndex);
            y = getValueY(y);

            drawPoint(canv, x, y, WindUnitConverter.pointColor);

            if (barIndex > 0)
            {
                // In textual mode the line runs from the previous point; otherwise it stays level
                // at the current y, which gives a step shape.
                drawLine(canv, this.lastX, isTextual ? this.lastY : y, x, y, WindUnitConverter.lineWidth, WindUnitConverter.lineColor);
            }
            else
            {
                // The first point is joined to the left edge at its own height.
                drawLine(canv, 0, y, x, y, WindUnitConverter.lineWidth, WindUnitConverter.lineColor);
            }

            if (barIndex > 0)
            {
                // Fills the shape between this line segment and getBaseY with a gradient from the
                // top color to the bottom color.
                fillArea(this.lastX, isTextual ? this.lastY : y, x, y,
                        x, this.getBaseY(), this.lastX, this.getBaseY(),
                        WindUnitConverter.fillColorTop, WindUnitConverter.fillColorBottom);
            }
            else
            {
                fillArea(0, y, x, y,
                        x, this.getBaseY(), 0, this.getBaseY(),
                        WindUnitConverter.fillColorTop, WindUnitConverter.fillColorBottom);
            }

            String s = "" + (int) val;

            if (!isTextual)
            {
                // format the value
                DecimalFormat df = new DecimalFormat("#.##");
                // Undoes the x100 scaling; for example, 125 is shown as "1.25" and 100 as "1".
                s = "" + df.format((int) val / 100.0);
            }

            canv.drawText(s + (isTextual ? "%" : ""), getColumnCenterX(barIndex), getTextY(y), paint);

            this.lastX = x;
            this.lastY = y;
            ++barIndex;
            ++row;
        }

        // Only textual mode draws circles, in a pass that runs after all lines, fills and labels.
        for (int k = 0; k < super.itemCount; ++k) 
        {
            if (k >= super.itemCount) {
                break;
            }
            if (k >= 24) {
                break;
            }

            if (isTextual) {
                ChartEntry entry = entries.get(k);
                float val = 0;

                if (isTextual) {
                    val = Float.parseFloat(entry.percentText.trim());
                } else {
                    int precipitationUnitCode = WindUnitConverter.getPrecipitationUnitCode(ApplicationUtilities.getPrecipitationUnit(context));
                    val = UnitConverter.convertPrecipitation(entry.amount, precipitationUnitCode) * 100.0F;
                }

                int y = (int) val;

                drawCircle(canv, getColumnCenterX(k), getValueY(y), WindUnitConverter.lineWidth);
            }
        }

        // The bitmap reaches the view only after both passes have run.
        imageView.setImageBitmap(this.getBitmap());
    }

    /**
     * Takes min(maxItems, size - startIndex) items. For example, 30 items give 24, and 10 items
     * give 10. itemCount is then set to that count.
     */
    public final ArrayList<ChartEntry> getSamples()
    {
        if (samples == null)
        {
            ArrayList<ChartEntry> overallSamples = this.getChartData().getItems();
            int numToTake = maxItems;

            if (super.startIndex + numToTake > overallSamples.size())
            {
                numToTake = overallSamples.size() - super.startIndex;
            }

            samples = new ArrayList<>(overallSamples.subList(super.startIndex, super.startIndex + numToTake));

            // remember how many samples are shown
            super.itemCount = samples.size();
        }

        return samples;
    }

    @Override
    public final int getValueAt(int index) 
    {
        // An index past the end is clamped to the last sample; with no samples it becomes -1. The
        // samples field is read directly, so getSamples must have run first.
        if (index >= super.itemCount) 
        {
            index = super.itemCount - 1;
        }

        int val = 0;

        try 
        {
            float v = 0;
            if (isTextual) {
                v = Float.parseFloat((samples.get(index)).percentText.trim());
            } else {
                int precipitationUnitCode = WindUnitConverter.getPrecipitationUnitCode(ApplicationUtilities.getPrecipitationUnit(context));
                v = 100.0F * UnitConverter.convertPrecipitation(samples.get(index).amount, precipitationUnitCode);
            }

            val = (int) v;
        } catch (NumberFormatException e) {
            // Only a parse failure is caught, and the value then stays 0.
            e.printStackTrace();
        }
        return val;
    }

    @Override
    public final void resetPaint() 
    {
        super.resetPaint();
        paint = null;
    }

    @Override
    public final int getLineColor()
    {
        return WindUnitConverter.lineColor;
    }
}
