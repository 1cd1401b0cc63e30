/*
 * The stroke width is 1dp converted to pixels, and it sets both the gap and the line thickness.
 * getItemOffsets reserves that many pixels below each item whose adapter position is under the
 * state's item count. onDraw draws a line across each visible child that passes the same check, so
 * gaps and lines always match.
 */
package app.weather;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

/** An {@link ItemDecoration} that will add 1dp wide divider lines between all item view in the */
    /** {@link RecyclerView}. Footer views will not include any decoration. */
    public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final Paint paint = new Paint();

        public DividerItemDecoration(@NonNull FragmentActivity controller, @ColorInt int color) {
            paint.setColor(color);
            // At a density of 2.0, this gives a 2px stroke, a 2px gap and a 1px offset in onDraw.
            paint.setStrokeWidth(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            1.0f,
                            controller.getResources().getDisplayMetrics()));
        }

        @Override
        public void getItemOffsets(
                Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // During removal this can be RecyclerView.NO_POSITION (-1), which still passes the
            // check below.
            int currentItemPosition = layoutParams.getViewAdapterPosition();

            if (currentItemPosition < state.getItemCount()) {
                /** Only add the divider height if the item is not a footer item. */
                rect.set(0, 0, 0, (int) paint.getStrokeWidth());
            } else {
                // Items at or beyond the item count get no gap.
                rect.setEmpty();
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Half the stroke width, so a line drawn at bottom + offset fills the gap from bottom
            // to bottom + stroke.
            int offset = (int) (paint.getStrokeWidth() / 2);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams) child.getLayoutParams();
                int currentItemPosition = layoutParams.getViewAdapterPosition();

                if (currentItemPosition < state.getItemCount()) {
                    /** Only draw the divider for non footer items. */
                    canvas.drawLine(
                            child.getLeft(),
                            child.getBottom() + offset,
                            child.getRight(),
                            child.getBottom() + offset,
                            paint);
                }
            }
        }
    }
