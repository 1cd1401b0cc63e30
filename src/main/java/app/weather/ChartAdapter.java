package app.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

/**
 * Base of the bitmap graphs of the forecast cards: a subclass names its values (getValueAt, over
 * itemCount items from offset, at most visibleCount) and their x positions; this class scales the
 * values to the bitmap's height and draws points, dots and filled areas into the bitmap.
 */
public abstract class ChartAdapter {

    protected final Context context;
    private final ChartData chartData;
    protected int offset;
    protected int visibleCount;
    protected int itemCount;

    private int width;
    private int height;
    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartAdapter(Context context, ChartData chartData) {
        this.context = context;
        this.chartData = chartData;
    }

    public ChartData getChartData() {
        return chartData;
    }

    /** The screen's width shared by the visible items. */
    protected int computeItemWidth() {
        return context.getResources().getDisplayMetrics().widthPixels / visibleCount;
    }

    public int getMinTemp() {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < itemCount; i++) min = Math.min(min, getValueAt(i));
        return itemCount == 0 ? 0 : min;
    }

    public int getMaxTemp() {
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < itemCount; i++) max = Math.max(max, getValueAt(i));
        return itemCount == 0 ? 0 : max;
    }

    public abstract int getXForIndex(int index);

    public abstract int getItemWidth();

    public abstract int getHourAt(int index);

    public abstract int getValueAt(int index);

    public abstract int getGraphHeight();

    public abstract int getLabelY(int y);

    public abstract int getBackgroundColor();

    public abstract int getGridColor();

    public abstract int getAxisColor();

    /** Whether the area under the line is filled (drawConnector). */
    public boolean isFilled() {
        return false;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Canvas createCanvas() {
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        return new Canvas(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The background colour and a grid line under the lowest value. */
    public void drawBackground(Canvas canvas) {
        canvas.drawColor(getBackgroundColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(null);
        paint.setStrokeWidth(1);
        paint.setColor(getGridColor());
        canvas.drawLine(0, getBaseline() - 1, width, getBaseline() - 1, paint);
    }

    /** The bottom of the graph, where filled areas end. */
    public int getBaseline() {
        return height;
    }

    /**
     * Scales a value between the lowest and the highest shown: the highest sits at 45% of the
     * height from the top, leaving room for its label; the lowest a tenth above the bottom.
     */
    public int getYForValue(int value) {
        int min = getMinTemp();
        int max = getMaxTemp();
        float top = height * 0.45f;
        float bottom = height * 0.9f;
        if (max == min) return (int) ((top + bottom) / 2);
        return (int) (bottom - (value - min) * (bottom - top) / (max - min));
    }

    public void drawPoint(Canvas canvas, int x, int y, int color) {
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(x, y, 3, paint);
    }

    /** A dot: a ring of radius, padding wide, filled inside. */
    public void drawDot(Canvas canvas, int x, int y, int padding, int radius, int strokeColor, int fillColor) {
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, padding / 2f));
        paint.setColor(strokeColor);
        canvas.drawCircle(x, y, radius, paint);
    }

    /** Fills the four-cornered area between two points and the baseline with a top-down gradient. */
    public void drawConnector(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int startColor, int endColor) {
        if (!isFilled() || bitmap == null) return;
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, Math.min(y1, y2), 0, getBaseline(), startColor, endColor, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawPath(path, paint);
        paint.setShader(null);
    }

    public String formatTemperature(int temperature) {
        return String.valueOf(temperature);
    }
}
