/*
 * Draws each font choice as a row that shows the current time in that font and its label, plus a
 * check mark when it matches the font saved when the adapter was built. getView reuses rows
 * through ViewHolder tags. While the list is scrolling and fewer than five previews are pending,
 * the time preview is deferred to a PreviewTask. That task posts a PreviewUpdateRunnable back to
 * the UI thread, which calls bindPreview. The static previewCount is shared by all instances; it
 * goes up when a task is built and down in onPostExecute. The activity's scroll listener sets the
 * scrolling flag.
 */
package com.zalrotra.d3flipclockweather.skinning.fonts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrotra.d3flipclockweather.premium.R;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public final class FontAdapter extends ArrayAdapter<FontItem> {

    // number of pending preview tasks
    private static int previewCount = 0;

    // local variables
    public boolean scrolling = false;
    /**
     * Font name saved when the adapter was created. Rows whose name equals it show the selected
     * icon, and this class never changes it afterwards.
     */
    private String currentFont;
    private ArrayList<FontItem> fonts;
    private Activity activity;

    FontAdapter(Activity activity, ArrayList<FontItem> fonts, String currentFont) {
        super(activity, R.layout.font_rowlayout);
        this.activity = activity;
        this.fonts = fonts;
        this.currentFont = currentFont;
    }

    /**
     * Fills a row with the current 24-hour time, with the hour unpadded and the minute padded to
     * two digits. For example, 9:05 gives the hour "9", the minute "05" and the combined text "9
     * 05".
     */
    @SuppressLint("SetTextI18n")
    private void bindPreview(ViewHolder viewholder, int position) {

        viewholder.hourView.setTextSize(65);
        viewholder.minuteView.setTextSize(65);

        String h = "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String m = "" + Calendar.getInstance().get(Calendar.MINUTE);
        if (m.length() == 1) {
            m = "0" + m;
        }
        String datetime = h + " " + m;

        // These position checks come after the text size is set, so an out-of-range position
        // returns with the recycled row's old text and font still showing.
        if (fonts.size() <= position) return;
        if (fonts.get(position) == null) return;

        // An empty name uses the default typeface. custom-bold uses bold sans-serif, and
        // custom-bold-thin splits the time into a normal hour and a thin minute. Any other name is
        // passed to Typeface.create as a family name.
        if (!fonts.get(position).name.equals("")) {
            if (fonts.get(position).name.equals("custom-bold")) {
                viewholder.hourView.setText(datetime);
                viewholder.hourView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                // Every branch sets minuteView's visibility explicitly, because a recycled row may
                // still show the minute view from a custom-bold-thin row.
                viewholder.minuteView.setVisibility(View.GONE);
            } else if (fonts.get(position).name.equals("custom-bold-thin")) {
                viewholder.hourView.setText(h + " ");
                viewholder.minuteView.setText(m);
                viewholder.minuteView.setVisibility(View.VISIBLE);
                viewholder.hourView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
                viewholder.minuteView.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
            } else {
                viewholder.hourView.setText(datetime);
                viewholder.hourView.setTypeface(Typeface.create(fonts.get(position).name, Typeface.NORMAL));
                viewholder.minuteView.setVisibility(View.GONE);
            }
        } else {
            viewholder.hourView.setText(datetime);
            viewholder.hourView.setTypeface(Typeface.DEFAULT);
            viewholder.minuteView.setVisibility(View.GONE);
        }

        viewholder.descriptionView.setText(fonts.get(position).label);
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    /**
     * Inflates a row only when no recycled view is given, and caches its child views in a
     * ViewHolder stored as the row's tag.
     */
    @NonNull
    @Override
    public View getView(@NonNull int position, View view, ViewGroup viewgroup) {
        ViewHolder viewholder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.font_rowlayout, null, true);
            viewholder = new ViewHolder();

            // preview text
            viewholder.hourView = (TextView) view.findViewById(R.id.txtPreview);
            viewholder.minuteView = (TextView) view.findViewById(R.id.txtPreviewMinutes);

            // description
            viewholder.descriptionView = (TextView) view.findViewById(R.id.txtDescription);

            // selected
            viewholder.selectedView = (ImageView) view.findViewById(R.id.imgSelected);

            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }

        // During scrolling the preview goes to a background task, with at most five pending at
        // once. Past that limit, or when the list is idle, it is bound at once. When scrolling
        // stops, the activity calls notifyDataSetChanged, which rebinds every visible row
        // directly.
        if (scrolling && previewCount < 5) {
            PreviewTask previewTask = new PreviewTask(viewholder, position);
            // Runs the task with an empty argument array; doInBackground ignores its arguments.
            previewTask.execute(new String[0]);
        } else {
            bindPreview(viewholder, position);
        }

        if (viewholder.selectedView != null) {
            try {
                // The selection is set on every bind, because a recycled row may carry the check
                // mark state of another font.
                if (fonts.get(position).name.equals(currentFont)) {
                    viewholder.selectedView.setVisibility(View.VISIBLE);
                } else {
                    viewholder.selectedView.setVisibility(View.GONE);
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                viewholder.selectedView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * The background step only posts a PreviewUpdateRunnable to the UI thread, so the binding
     * itself always happens on the UI thread. The pending count drops in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    final class PreviewTask extends AsyncTask {

        ViewHolder holder;
        int position;
        /**
         * Exposed so that PreviewUpdateRunnable can reach the outer adapter.
         */
        final FontAdapter adapter = FontAdapter.this;

        PreviewTask(ViewHolder viewholder, int i) {
            holder = viewholder;
            position = i;
            // Counted at construction, before execute, so the limit check in getView sees the new
            // task at once.
            FontAdapter.setPreviewCount(FontAdapter.getPreviewCount() + 1);
        }

        protected final Object doInBackground(Object... objects) {
            getActivity(FontAdapter.this).runOnUiThread(new PreviewUpdateRunnable(this));
            return "";
        }

        protected final void onPostExecute(Object obj) {
            FontAdapter.setPreviewCount(FontAdapter.getPreviewCount() - 1);
        }
    }

    /**
     * Child views of one row, kept as the row's tag so a recycled row skips findViewById.
     */
    static final class ViewHolder {

        TextView hourView;
        TextView minuteView;

        public TextView descriptionView;
        public ImageView selectedView;

        ViewHolder() {
        }
    }

    /**
     * Static accessor that PreviewTask uses to reach the activity for runOnUiThread.
     */
    static Activity getActivity(FontAdapter fontadapter) {
        return fontadapter.activity;
    }

    /**
     * Entry point for PreviewUpdateRunnable into the private bindPreview.
     */
    static void updatePreview(FontAdapter fontadapter, ViewHolder viewholder,
                              int position) {
        fontadapter.bindPreview(viewholder, position);
    }

    static int getPreviewCount() {
        return previewCount;
    }

    static void setPreviewCount(int i) {
        previewCount = i;
    }
}
