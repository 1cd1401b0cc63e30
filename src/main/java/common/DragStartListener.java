package common;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's drag handle is pressed, so the list starts dragging that row.
 */
public interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
