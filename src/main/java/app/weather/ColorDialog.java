package app.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour picker dialog: a preview of the colour and one slider each for red, green and blue. The
 * caller adds the OK and Cancel buttons and reads the chosen colour with getColor().
 */
public class ColorDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private int color;
    private View preview;
    private SeekBar red;
    private SeekBar green;
    private SeekBar blue;

    public ColorDialog(Context context, int initialColor) {
        super(context);
        this.color = initialColor;
    }

    /**
     * Builds the preview and the sliders, set to the colour given to the constructor.
     */
    public void initialize() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));
        red = addSlider(layout);
        green = addSlider(layout);
        blue = addSlider(layout);
        setView(layout);
        setCurrentColor(color);
    }

    private SeekBar addSlider(LinearLayout layout) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(255);
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /**
     * Shows the colour in the preview (the stored colour the picker starts from).
     */
    public void setInitialColor(int initialColor) {
        if (preview != null) {
            preview.setBackgroundColor(Color.rgb(Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)));
        }
    }

    /**
     * Sets the colour the sliders show and getColor() returns.
     */
    public void setCurrentColor(int currentColor) {
        color = currentColor;
        if (red != null) {
            red.setProgress(Color.red(currentColor));
            green.setProgress(Color.green(currentColor));
            blue.setProgress(Color.blue(currentColor));
        }
        setInitialColor(currentColor);
    }

    /**
     * The chosen colour, opaque.
     */
    public int getColor() {
        return color;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            color = Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
            setInitialColor(color);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
