/*
 * Groups the row click interface with a view holder that looks up the row's ten views once, when
 * the holder is built, so the adapter can refill a recycled row without searching its layout
 * again.
 */
package app.weather

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.d3flipclockweather.premium.R

/**
 * The manage-locations row: its click listener and its view holder.
 */
class LocationRowHolders {

    /**
     * The location argument is nullable, so an implementer must handle a click that comes with no
     * row item.
     */
    interface LocationItemClickListener {
        fun onLocationItemClick(position: Int, location: LocationRowItem?)
    }

    class LocationRowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup ends in !!, so a row layout missing any of these ids throws when the holder
         * is built, not later when the view is used.
         */
        val rowLayout: View = view.findViewById(R.id.rowLayout)!!
        val nameText: TextView = view.findViewById(R.id.nameText)!!
        val searchIdText: TextView = view.findViewById(R.id.searchIdText)!!
        val temperatureText: TextView = view.findViewById(R.id.temperatureText)!!
        val deleteButton: ImageView = view.findViewById(R.id.deleteButton)!!
        val defaultLocationIcon: ImageView = view.findViewById(R.id.defaultLocationIcon)!!
        val dragHandle: ImageView = view.findViewById(R.id.dragHandle)!!
        val secondaryIcon: ImageView = view.findViewById(R.id.secondaryIcon)!!
        val editButton: ImageView = view.findViewById(R.id.editButton)!!
        val backgroundImage: ImageView = view.findViewById(R.id.backgroundImage)!!
    }
}
