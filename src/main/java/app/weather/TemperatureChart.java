/*
 * Renders up to 24 hourly temperatures from the first forecast day into a bitmap for an ImageView,
 * using the ChartAdapter base for the canvas, scaling and drawing helpers. renderChart caches the
 * hour slice through getItems and widens the value range to include a limit line. It then walks
 * the points left to right, joining each to the previous one with a line and a filled area, and
 * labels each in degrees. The previous point's position and pointCount link the segments and are
 * reset on every render. The label typeface turns bold for the current hour.
 */
package app.weather;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.util.ArrayList;
import java.util.Calendar;

public final class TemperatureChart extends ChartAdapter
{
  private ArrayList<HourlyForecast> items;
  private boolean metric;
  private Paint paint;
  /**
   * Counts points actually drawn, which differs from the loop index m when a temperature fails to
   * parse.
   */
  private int pointCount = 0;
  /**
   * lastX and lastY hold the previous drawn point, so the next point can connect its line and area
   * to it.
   */
  private int lastX = -1;
  private int lastY = -1;
  /**
   * When true, the value range is stretched to include customLimit, so the limit line always falls
   * inside the chart.
   */
  private boolean useCustomBound = false;
  /**
   * Tracks the typeface state already applied, so the paint's typeface changes only when bold is
   * switched on or off.
   */
  private boolean currentHourActive = false;
  private int customLimit;
  private int textSize;

  public TemperatureChart(FragmentActivity paramFragmentActivity, ChartData paramChartData, int paramInt1, int paramInt2)
  {
    super(paramFragmentActivity, paramChartData);
    startIndex = paramInt1;
    maxPoints = 24;
    customLimit = paramInt2;
    // The text size is taken once at construction; rebuilding the paint later keeps this value,
    // while colour and font are read again.
    textSize = WindUnitConverter.chartTextSize;
  }

  @Override
  public final int getMaxValue()
  {
    int i = super.getMaxValue();
    if (useCustomBound)
    {
      int j = customLimit;
      if (j > i)
        i = j;
    }
    return i;
  }

  @Override
  public final int getMinValue()
  {
    int i = super.getMinValue();
    if (useCustomBound)
    {
      int j = customLimit;
      if (j < i)
        i = j;
    }
    return i;
  }

  public final void renderChart(ImageView paramImageView, int paramInt1, int paramInt2)
  {
    // The paint is created lazily once and reused across renders; reset sets it to null, so the
    // next render rebuilds it.
    if (paint == null)
    {
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTextSize(textSize);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(WindUnitConverter.chartTemperatureColor);
      Paint localPaint = paint;
      String str = WindUnitConverter.chartFontName;
      localPaint.setTypeface(FontLoader.getTypeface(activity, str));
    }
    // The temperature unit is read again on every render, so a unit change takes effect on the
    // next draw.
    metric = ApplicationUtilities.isCelsius(activity);
    useCustomBound = true;
    // Loads the items and pointTotal before prepare runs.
    getItems();
    prepare(paramInt1, paramInt2);
    // Per-render linking state is cleared so the first point does not connect to the last point of
    // a previous render.
    pointCount = 0;
    lastX = -1;
    lastY = -1;
    Canvas localCanvas = createCanvas();
    ArrayList<HourlyForecast> localArrayList = getItems();
    drawBackground(localCanvas);
    if (useCustomBound)
      drawLimitLine(localCanvas, getY(customLimit), WindUnitConverter.chartLimitLineColor);
    int i = 0;
    int j = 0;
    int k = 0;
    // k and m advance together, so drawing stops at whichever comes first, pointTotal or
    // maxPoints.
    for (int m = 0; (k < pointTotal) && (m < maxPoints); m++, k = k + 0 + 1)
    {
      HourlyForecast localHourlyForecast = localArrayList.get(k);
      try
      {
        i = ScaleUtils.convertTemperature(Float.parseFloat(localHourlyForecast.temperature), metric);
      }
      catch (NumberFormatException localNumberFormatException1)
      {
        localNumberFormatException1.printStackTrace();
        // An unparsable temperature skips the point entirely. m still advances, so a horizontal
        // gap is left and the next point links back to the last drawn one.
        continue;
      }
      try
      {
        j = ScaleUtils.convertTemperature(Float.parseFloat(localHourlyForecast.feelsLike), metric);
      }
      catch (NumberFormatException localNumberFormatException2)
      {
        // An unparsable feels-like value keeps the previous j.
        localNumberFormatException2.printStackTrace();
      }
      int hour = localHourlyForecast.hour;
      int x = getX(m);
      int y = getY(i);
      getY(j);
      drawMarker(localCanvas, x, y, WindUnitConverter.chartMarkerColor);
      int n = WindUnitConverter.chartLineColor;
      // The first slot draws no line. If earlier points were skipped, a flat line runs from the
      // left edge at this point's height.
      if (m != 0)
      {
        int i1 = lastY;
        Paint localPaint = new Paint();
        localPaint.setAntiAlias(true);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(n);
        localPaint.setStrokeWidth(WindUnitConverter.chartLineWidth);
        if (pointCount > 0)
        {
          localCanvas.drawLine(lastX, i1, x, y, localPaint);
        }
        else
        {
          float f1 = y;
          localCanvas.drawLine(0.0F, f1, x, f1, localPaint);
        }
      }
      // Fills between the previous point and this one, down to the chart bottom. The first drawn
      // point gets a flat band from x = 0.
      if (pointCount > 0)
        drawArea(lastX, lastY, x, y, x, getChartBottom(), lastX, getChartBottom(), WindUnitConverter.chartFillStartColor, WindUnitConverter.chartFillEndColor);
      else
        drawArea(0, y, x, y, x, getChartBottom(), 0, getChartBottom(), WindUnitConverter.chartFillStartColor, WindUnitConverter.chartFillEndColor);
      boolean bool;
      // Compares the forecast hour with the device's current hour of day; for example, an item
      // with hour 14 is drawn bold between 14:00 and 14:59.
      if (hour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
        bool = true;
      else
        bool = false;
      if (currentHourActive != bool)
      {
        currentHourActive = bool;
        if (bool)
        {
          Paint localPaint = paint;
          String str = WindUnitConverter.chartFontName;
          // Style 1 is Typeface.BOLD, applied on top of the configured chart font.
          localPaint.setTypeface(Typeface.create(FontLoader.getTypeface(activity, str), 1));
        }
        else
        {
          Paint localPaint = paint;
          String str = WindUnitConverter.chartFontName;
          localPaint.setTypeface(FontLoader.getTypeface(activity, str));
        }
      }
      // The label shows the converted whole-number temperature followed by a degree sign.
      localCanvas.drawText(ChartAdapter.formatValue(i) + "°", x, getLabelY(y), paint);
      lastX = x;
      lastY = y;
      pointCount += 1;
      int i2 = getX(m);
      int i3 = getY(i);
      getY(j);
      drawPoint(localCanvas, i2, i3, WindUnitConverter.chartLineColor);
    }
    paramImageView.setImageBitmap(getBitmap());
  }

  /**
   * Builds the slice once and caches it; later calls return the same list even if the forecast
   * data changes.
   */
  public final ArrayList<HourlyForecast> getItems()
  {
    if (items == null)
    {
      ArrayList localArrayList = ((ForecastDay)getWeatherData().getDays().get(0)).getHourlyForecasts();
      int j = this.startIndex;
      int i = maxPoints;
      // Shortens the slice to the entries that remain. With 30 hours and startIndex 10, i drops
      // from 24 to 20, giving subList(10, 30) and pointTotal 20.
      if (i + j > localArrayList.size())
        i = localArrayList.size() - this.startIndex;
      // The slice is copied into a new list, so it is detached from the forecast's own list.
      this.items = new ArrayList(localArrayList.subList(this.startIndex, i + this.startIndex));
      this.pointTotal = this.items.size();
    }
    return items;
  }

  @Override
  public final boolean supportsHighlight()
  {
    return true;
  }

  @Override
  public final void reset()
  {
    super.reset();
    paint = null;
  }

  @Override
  public final int getHour(int paramInt)
  {
    return ((HourlyForecast)getItems().get(paramInt)).hour;
  }

  @Override
  public final int getValueAt(int paramInt)
  {
    int i = paramInt;
    // Clamps indexes past the end to the last item; with pointTotal 20, index 25 reads item 19.
    // Unlike renderChart, a bad number here throws NumberFormatException.
    if (paramInt >= pointTotal)
      i = pointTotal - 1;
    return ScaleUtils.convertTemperature(Float.parseFloat(((HourlyForecast)getItems().get(i)).temperature), metric);
  }

  @Override
  public final int getGridColor()
  {
    return WindUnitConverter.chartGridColor;
  }

  @Override
  public final int getLabelColor()
  {
    return WindUnitConverter.chartLabelColor;
  }

  @Override
  public final int getStrokeWidth()
  {
    return WindUnitConverter.chartLineWidth;
  }

  @Override
  public final int getTextColor()
  {
    return WindUnitConverter.chartTextColor;
  }
}
