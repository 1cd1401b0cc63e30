/*
 * Feeds the manage-locations list: each row shows a saved location's name, search id, temperature
 * and a weather background, with buttons to rename, delete and drag. The row list is built once in
 * init from LocationSettings and kept index-aligned with its myManualLocations, so rename, delete
 * and move change both lists at the same position and then persist them through
 * WeatherRepository.saveLocations. When the device location is in use, row 0 is the home row: it
 * cannot be moved, renamed or deleted. Row clicks go to the supplied item click listener, and drag
 * starts to the drag start listener.
 */
package app.weather

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalrotra.d3flipclockweather.premium.R
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities
import com.zalrotra.utilities.ColorUtils
import com.zalrotra.weatherinterface.WeatherFutureForecastActivity
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Collections

class LocationsAdapter(
    activity: FragmentActivity,
    private val dragHandlesEnabled: Boolean,
    private val dragStartListener: ItemDragStartListener,
    private val itemClickListener: LocationRowHolders.LocationItemClickListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ManageableListAdapter {
    /**
     * Held weakly; onBindViewHolder does nothing once the activity has been collected.
     */
    private val contextRef: WeakReference<Context> = WeakReference(activity)
    private var locations: ArrayList<LocationRowItem>? = ArrayList()
    /**
     * Initial value from the app setting; init replaces it with LocationPrefs' useMyLocation.
     */
    private var hasDefaultLocation: Boolean =
        ApplicationUtilities.isDefaultLocationEnabled(contextRef.get())

    init {
        // Any failure outside the per-row try ends building, leaving only the rows added so far.
        try {
            // If LocationPrefs returns null this throws, and the outer catch leaves the list
            // empty.
            hasDefaultLocation = LocationPrefs.getInstance(activity)!!.useMyLocation
            val isMetric = ApplicationUtilities.isCelsius(activity)
            locations = ArrayList()
            val locationSettings = LocationSettings.getInstance(activity)
            for ((index, location) in locationSettings.myManualLocations
                .withIndex()) {
                val isHomeRow = index <= 0 && hasDefaultLocation
                var temp = ""
                try {
                    val temperature =
                        ScaleUtils.getCurrentCondition(index, activity).temperature.toString()
                    if (location.weatherData != null) {
                        temp = ScaleUtils.getTemperatureIntStr(temperature, isMetric)
                    }
                } catch (ignored: Exception) {
                }
                locations?.add(
                    LocationRowItem(location.locationName, location.locationId, temp)
                )
            }
        } catch (e: Exception) {
            // do nothing
        }
    }

    fun onRowClicked(holder: LocationRowHolders.LocationRowViewHolder) {
        // Rows are matched by adapter position; the display name is used only when the position
        // is unknown, and then the first match wins.
        val clickedName = holder.nameText.text.toString()
        // falls back to the first row when no name matches
        var clickedPosition = 0
        var clickedItem: LocationRowItem? = null
        locations?.let { list ->
            val adapterPosition = holder.adapterPosition
            // A position of -1 (RecyclerView's NO_POSITION) or one outside the list triggers the
            // name search; for example, position 2 in a 3-row list is used directly.
            if (adapterPosition in list.indices) {
                clickedPosition = adapterPosition
                clickedItem = list[adapterPosition]
                return@let
            }
            for ((index, item) in list.withIndex()) {
                if (item.name == clickedName) {
                    clickedPosition = index
                    clickedItem = item
                    break
                }
            }
        }
        // With no match the listener receives position 0 and a null item.
        itemClickListener.onLocationItemClick(
            clickedPosition,
            clickedItem)
    }

    fun onDeleteConfirmed(position: Int, context: Context, which: Int) {
        // -1 is DialogInterface.BUTTON_POSITIVE; the No button gives -2 and leaves everything
        // unchanged.
        if (which == -1) {
            try {
                // Removes from the row list first, then from LocationSettings at the same index,
                // keeping both aligned before saving.
                locations!!.removeAt(position)
                notifyDataSetChanged()
                LocationSettings.getInstance(context).removeLocation(position)
                WeatherRepository.saveLocations(context, LocationSettings.getInstance(context), false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onDragHandleTouch(holder: LocationRowHolders.LocationRowViewHolder, event: MotionEvent) {
        // Only the initial press starts a drag; later move events are ignored here.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            dragStartListener.onStartDrag(holder)
        }
    }

    fun showDeleteDialog(position: Int, context: Context) {
        // Deletion is refused for the home row and for the last remaining location; with one saved
        // location, position 0 shows the toast whatever hasDefaultLocation is.
        if ((position == 0 && hasDefaultLocation) || LocationSettings.getInstance(context)
                .count == 1
        ) {
            AppLogger2.showToast(
                context,
                context.getString(R.string.msg_cannot_delete_default_location)
            )
        } else {
            val name = locations!![position].name
            val dialogClickListener = DialogInterface.OnClickListener { _, which ->
                onDeleteConfirmed(position, context, which)
            }
            val builder = AlertDialog.Builder(context)
            builder.setMessage(
                context.resources
                    .getString(R.string.confirm_delete_location, name)
            )
                .setPositiveButton(
                    context.resources.getString(R.string.ls_yes),
                    dialogClickListener
                )
                .setNegativeButton(
                    context.resources.getString(R.string.ls_no),
                    dialogClickListener
                )
                .show()
        }
    }

    fun onRenameConfirmed(input: EditText, position: Int, context: Context) {
        try {
            val newName = input.text.toString()
            // An unchanged name skips both the rebind and the save.
            if (newName != locations!![position].name) {
                locations!![position].name = newName
                notifyDataSetChanged()
                // Writes the same index in LocationSettings so the persisted name matches the row.
                LocationSettings.getInstance(context).myManualLocations[position].locationName = newName
                WeatherRepository.saveLocations(context, LocationSettings.getInstance(context), false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showRenameDialog(position: Int, context: Context) {
        val oldName = locations!![position].name
        val input = EditText(context)
        input.setText(oldName)
        input.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.edit_location_name))
        builder.setMessage("")
        builder.setCancelable(false)
        builder.setView(input)
        builder.setPositiveButton(
            context.resources.getString(R.string.btnOk)
        ) { _, _ -> onRenameConfirmed(input, position, context) }
            .setNegativeButton(
                context.resources.getString(R.string.btnCancel)
            ) { dialog, _ -> dialog.cancel() }
        builder.show()
    }

    /**
     * Decodes the background image for a weather condition, sampled to the given view size.
     * Returns null if the image could not be loaded.
     */
    private fun loadScaledBackground(
        context: Context,
        conditionCode: Int,
        viewWidth: Int,
        viewHeight: Int
    ): BitmapDrawable? {
        // Any failure while resolving the resource or decoding yields null, so callers must handle
        // a missing drawable.
        return try {
            val conditionRes = IconResolver.getConditionIconRes(conditionCode)
            val scaledBitmap = ColorUtils.decodeSampledBitmapFromResource(
                context.resources,
                conditionRes,
                viewWidth,
                viewHeight
            )
            BitmapDrawable(context.resources, scaledBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onItemDismiss(position: Int) {
        notifyItemRemoved(position)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Example: with the home row in use, dragging row 2 onto row 0 returns false, and so does
        // dragging row 0 anywhere; without it any pair swaps.
        if (hasDefaultLocation) {
            // if the first item has been set to current location, don't swap it with anything.
            if (toPosition == 0) return false
            if (fromPosition == 0) return false
        }
        val items = LocationSettings.getInstance(contextRef.get()).myManualLocations
        // Both lists are swapped at the same indexes to stay aligned; the save then runs on the
        // background dispatcher in the application scope, so it is not tied to this adapter.
        Collections.swap(locations!!, fromPosition, toPosition)
        Collections.swap(items, fromPosition, toPosition)
        // Update the underlying (persisted) data, too.
        ApplicationScope.launch(AppDispatchers.background) {
            WeatherRepository.saveLocations(
                contextRef.get(),
                LocationSettings.getInstance(contextRef.get()),
                false
            )
        }
        // Only the two rows move: a full rebind would rebind the dragged row mid-drag. The click
        // listeners read the row's current position, so they follow the move.
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun getItemCount(): Int {
        // The declaration and init assign only non-null lists, so the !! holds.
        return locations!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rowHolder: LocationRowHolders.LocationRowViewHolder =
            holder as LocationRowHolders.LocationRowViewHolder
        contextRef.get()?.let { context ->
            val isHomeRow = position <= 0 && hasDefaultLocation
            rowHolder.nameText.text = locations!![position].name
            rowHolder.searchIdText.text = locations!![position].searchId
            rowHolder.temperatureText.text = locations!![position].temperature
            rowHolder.deleteButton
                .setVisibility(if (locations!!.size > 1) View.VISIBLE else View.GONE)
            rowHolder
                .defaultLocationIcon.setVisibility(if (isHomeRow) View.VISIBLE else View.GONE)
            rowHolder
                .dragHandle.setVisibility(if (dragHandlesEnabled && !isHomeRow) View.VISIBLE else View.GONE)
            rowHolder.secondaryIcon.visibility = View.GONE
            rowHolder
                .editButton.setVisibility(
                    if (dragHandlesEnabled && (position > 0 || !hasDefaultLocation))
                        View.VISIBLE else View.GONE)
            // The cast needs the held context to be an Activity, which the FragmentActivity
            // constructor argument provides; the screen size is the decode target for the
            // background.
            val screenDimensions: IntArray = ColorUtils.getScreenSize(context as Activity)
            try {
                val cond = ScaleUtils.getCurrentCondition(position, context)
                val conditionCode = cond?.conditionId ?: 0
                var backgroundDrawable: android.graphics.drawable.Drawable?

                if (SettingsLoader.loadSettings(context).backgroundType == "gradient") {
                    // Gradient background: use a solid color
                    val gradientColor = SettingsLoader.loadSettings(context).backgroundColor
                    backgroundDrawable = ColorDrawable(gradientColor)
                    rowHolder.backgroundImage.setImageDrawable(backgroundDrawable)
                } else if (WeatherFutureForecastActivity.hasCustomBackgroundTheme(context)) {
                    // Custom background: use a solid color
                    val customColor = SettingsLoader.loadSettings(context).backgroundColor
                    backgroundDrawable = ColorDrawable(customColor)
                    rowHolder.backgroundImage.setImageDrawable(backgroundDrawable)
                } else {
                    // Default: scaled condition icon background from resources
                    backgroundDrawable = loadScaledBackground(
                        context,
                        conditionCode,
                        screenDimensions[0],
                        screenDimensions[1]
                    )

                    // Apply the color filter chosen for this location
                    backgroundDrawable?.let {
                        val filterColor = if (LocationPrefs.usePrimaryFilter(
                                position,
                                context
                            )
                        ) ColorUtils.getPrimaryColorFilter() else ColorUtils.getSecondaryColorFilter()
                        // mutate() keeps the color filter on this drawable rather than on state
                        // shared with other drawables from the same resource.
                        it.mutate().colorFilter = filterColor
                        rowHolder.backgroundImage.setImageDrawable(it)
                    }
                }
            } catch (e: Exception) {
                // Fallback to default scaled background
                val fallbackDrawable = loadScaledBackground(
                    context,
                    0,
                    screenDimensions[0],
                    screenDimensions[1]
                )
                rowHolder.backgroundImage.setImageDrawable(fallbackDrawable)
            }
            // Listeners are set on every bind and read adapterPosition when fired, so they act on
            // the row's current index after moves.
            rowHolder.rowLayout.setOnClickListener { onRowClicked(rowHolder) }
            rowHolder.deleteButton.setOnClickListener { showDeleteDialog(rowHolder.adapterPosition, context) }
            rowHolder.editButton.setOnClickListener { showRenameDialog(rowHolder.adapterPosition, context) }
            rowHolder.dragHandle.setOnTouchListener { _, event ->
                onDragHandleTouch(rowHolder, event)
                // Returning false leaves the touch event to other handlers.
                false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.manage_locations_rowlayout, parent, false)
        // Every row uses the same layout; viewType is not consulted.
        return LocationRowHolders.LocationRowViewHolder(v)
    }
}
