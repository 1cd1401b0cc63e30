/*
 * Passes the screen state and item view unchanged to its base type.
 */
package app.weather;

import android.view.View;

public final class ItemViewHolder extends ForecastSectionBase {

    ItemViewHolder(ForecastScreenState screenState, View itemView) {
        super(screenState, itemView);
    }
}
