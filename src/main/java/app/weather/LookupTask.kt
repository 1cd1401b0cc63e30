package app.weather

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.io.IOException
import java.util.Locale

/**
 * Reverse-geocodes lat/lon with the platform Geocoder and puts the found addresses (a
 * List<Address>, empty when none) into result. label, when given, is set to the place name.
 */
class LookupTask(
    private val result: ValueRef<Any?>,
    private val lookup: LocationLookup?,
    private val context: Context,
    private val lat: Double,
    private val lon: Double
) : Runnable {
    override fun run() {
        @Suppress("DEPRECATION")
        val addresses: List<Address> = try {
            Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1) ?: emptyList()
        } catch (e: IOException) {
            emptyList()
        }
        if (lookup != null && addresses.isNotEmpty()) {
            lookup.label = WindUnitConverter.getAddressLocationName(addresses, false, true)
        }
        result.value = addresses
    }
}
