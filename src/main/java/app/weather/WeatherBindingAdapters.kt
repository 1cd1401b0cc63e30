/*
 * Binding adapter that hides an ImageView when its precipitation amount is null or empty and shows
 * it otherwise, so "" gives GONE and "0.4" gives VISIBLE.
 */
package app.weather

import android.view.View
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import java.text.SimpleDateFormat
import java.util.Locale

object WeatherBindingAdapters {

    private val amPmFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
    private val hourFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    @BindingAdapter(value = ["precipitationAmount"], requireAll = true)
    @JvmStatic
    fun bindPrecipitationAmount(view: ImageView, precipitationAmount: String?) {
        view.visibility = when (precipitationAmount.isNullOrEmpty()) {
            true -> View.GONE
            false -> View.VISIBLE
        }
    }
}
