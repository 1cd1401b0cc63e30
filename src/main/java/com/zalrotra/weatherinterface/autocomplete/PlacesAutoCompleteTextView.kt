package com.zalrotra.weatherinterface.autocomplete

import android.content.Context
import android.location.Address
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Filter
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.zalrotra.weatherinterface.AddLocationActivity
import app.weather.WindUnitConverter

/**
 * A text field that suggests places while a name is typed (after threshold characters), found by
 * the app's place search (AddLocationActivity.searchPlaces). The tapped suggestion is the selected
 * prediction; its place is kept by id for retrievePlace.
 */
class PlacesAutoCompleteTextView(context: Context, attrs: AttributeSet?) :
    MaterialAutoCompleteTextView(context, attrs) {

    /** One suggestion: its place id, the place name and the rest of its address. */
    class Prediction(private val placeId: String, val primaryText: String, val secondaryText: String) {
        fun getPlaceId(): String = placeId

        override fun toString(): String =
            if (secondaryText.isEmpty()) primaryText else "$primaryText, $secondaryText"
    }

    private var searchOptions = ""
    private var selectedPrediction: Prediction? = null
    private val places = HashMap<String, Address>()

    private val predictionAdapter = object : ArrayAdapter<Prediction>(context, android.R.layout.simple_dropdown_item_1line) {
        private val filter = object : Filter() {
            // Runs on the filter's worker thread, so the search may use the network.
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                if (constraint == null || constraint.isBlank()) {
                    return results
                }
                val found = try {
                    AddLocationActivity.searchPlaces(context.applicationContext, constraint.toString().trim(), searchOptions)
                } catch (e: Exception) {
                    emptyList()
                }
                val predictions = ArrayList<Pair<Prediction, Address>>()
                for (address in found) {
                    val location = AddLocationActivity.toLocation(context.applicationContext, address)
                    val name = location.locationName
                    val rest = WindUnitConverter.getSearchLocationName(context.applicationContext, listOf(address))
                        .removePrefix(name).removePrefix(",").trim()
                    predictions.add(Pair(Prediction(location.locationId, name, rest), address))
                }
                results.values = predictions
                results.count = predictions.size
                return results
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                clear()
                val predictions = results?.values as? List<Pair<Prediction, Address>> ?: emptyList()
                for ((prediction, address) in predictions) {
                    places[prediction.getPlaceId()] = address
                    add(prediction)
                }
                notifyDataSetChanged()
            }

            override fun convertResultToString(resultValue: Any?): CharSequence = resultValue.toString()
        }

        override fun getFilter(): Filter = filter
    }

    init {
        setAdapter(predictionAdapter)
        setOnItemClickListener { parent, _, position, _ ->
            selectedPrediction = parent.getItemAtPosition(position) as Prediction
        }
    }

    /** Extra query parameters for the place search, e.g. "countrycodes=us" (remote config). */
    fun setSearchOptions(options: String) {
        searchOptions = options
    }

    /** The suggestion tapped last, or null before any. */
    fun getSelectedPrediction(): Prediction? = selectedPrediction

    /** The place of a suggestion shown by this field, by its place id. */
    fun getPlace(placeId: String): Address? = places[placeId]
}
