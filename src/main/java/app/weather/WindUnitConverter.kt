/*
 * Bundles a Glide encoder that writes ByteBuffer data to a file with a companion object of static
 * helpers that other code calls directly. The helpers turn unit preference strings into numeric
 * codes or display names through parallel string-array resources, format times and elapsed
 * durations, build place names from geocoder Address lists, and map a weather icon code to a
 * background name. buildBackgroundData expands that name into a WeatherAnimationConfig, reading
 * either a resource package or an XML document from an asset pack. Companion fields are
 * process-wide mutable state shared by every caller, and checkMainThread caches the main thread on
 * first use. Some helpers chain: getWeatherBackground feeds buildBackgroundData,
 * getAddressLocationName relies on getLocalityName and isUnitedStates, and fetchWeatherJson hands
 * its response to parseTimezoneOffsetHours.
 */
package app.weather

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.location.Address
import android.os.Looper
import android.util.Base64
import android.util.Log
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.util.ByteBufferUtil
import com.zalrotra.d3flipclockweather.premium.R
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import kotlinx.coroutines.channels.BufferOverflow
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Document
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.Continuation
import kotlin.reflect.KClass

/**
 * Glide calls encode with the data to persist. Despite the Any type argument, encode accepts only
 * a ByteBuffer; any other type fails with a ClassCastException.
 */
class WindUnitConverter : Encoder<Any> {

	@Suppress("MemberVisibilityCanBePrivate")
	companion object {

		/**
		 * Companion vars exist once per process, so every caller reads and writes the same values.
		 * The ints start at 0, and the arrays and name strings start at null until something
		 * assigns them.
		 */
		var unitCodeA = 0
		var unitCodeB = 0
		var unitCodeC = 0
		var unitCodeD = 0
		var unitCodeE = 0
		var unitCodeF = 0
		var unitCodeG = 0
		var unitCodeH = 0
		var unitCodeI = 0
		var unitCodeJ = 0
		var unitCodeK = 0
		var unitCodeL = 0
		var unitCodeM = 0
		var unitCodeN = 0
		var unitCodeO = 0
		var unitCodeP = 0
		var unitCodeQ = 0
		var unitCodeR = 0
		var unitCodeS = 0
		var unitCodeT = 0
		var unitCodeU = 0
		var unitCodeV = 0
		var unitCodeW = 0
		var unitCodeX = 0
		var unitCodeY = 0
		var unitCodeZ = 0
		var unitCodeA0 = 0
		var unitCodeB0 = 0
		var chartValuesA: FloatArray? = null
		@JvmField
		var isReady = false
		var chartValuesB: FloatArray? = null
		var unitCodeE2 = 0
		var unitCodeE0 = 0
		var unitCodeF2 = 0
		var unitCodeF0 = 0
		var unitCodeG2 = 0
		var unitCodeG0 = 0
		var unitCodeH2 = 0
		var unitCodeH0 = 0
		var unitCodeI2 = 0
		var unitCodeI0 = 0
		var unitCodeJ2 = 0
		var unitCodeJ0 = 0
		var unitCodeK2 = 0
		/**
		 * Filled lazily by checkMainThread. Concurrent first calls can only write the same
		 * main-looper thread, so the cached value never changes once set.
		 */
		private var mainThread: Thread? = null
		var unitCodeL2 = 0
		var unitCodeM2 = 0
		var unitCodeN2 = 0
		var unitCodeO3 = 0
		var unitCodeP2 = 0
		var unitCodeQ2 = 0
		var unitCodeR2 = 0
		var unitCodeS2 = 0
		var unitCodeT2 = 0
		var unitNameU: String? = null
		var unitCodeV2 = 0
		var unitNameW: String? = null
		var unitCodeX2 = 0
		var unitCodeY2 = 0
		var unitCodeZ2 = 0

		val NULL_VALUE = SentinelValue("NULL")

		val NO_VALUE = SentinelValue("NO_VALUE")

		/**
		 * Every getEmptyState call returns this same reference rather than a new NumberBase.
		 */
		private val EMPTY_NUMBER_BASE: NumberBase = NumberBase()
		/**
		 * Attribute ids are kept in a fixed order here and in CustomSeries and Toggle below. Code
		 * that reads values by position in these arrays depends on that order, so inserting an
		 * entry shifts every later index.
		 */
		val AQI = intArrayOf(
			R.attr.aqi,
			R.attr.aqiTextColor,
			R.attr.aqiTextSize,
			R.attr.aqiValueColor,
			com.google.android.material.R.attr.borderWidth,
			R.attr.innerLineWidth,
			R.attr.valueSeparatorColor
		)
		val CustomSeries = intArrayOf(
			R.attr.csBorderWidth,
			R.attr.csValue,
			R.attr.csValueLineColor,
			R.attr.csValuePostfix,
			R.attr.csValueScaleColor,
			R.attr.csValueTextColor,
			R.attr.csValueTextSize
		)
		val Toggle = intArrayOf(
			android.R.attr.enabled,
			android.R.attr.textSize,
			R.attr.colorBackground,
			R.attr.colorBorder,
			R.attr.colorDisabled,
			R.attr.colorOff,
			R.attr.colorOn,
			R.attr.on,
			R.attr.textOff,
			R.attr.textOn
		)

		/**
		 * Resolves the regular-weight Roboto font through FontLoader by its asset file name.
		 */
		@JvmStatic
		fun loadRobotoRegular(context: Context): Typeface = FontLoader.getTypeface(context, "roboto-regular.ttf")

		@JvmStatic
		fun formatTimeDifference(context: Context?, start: Calendar?, end: Calendar?): String {
			var strDelay = "N/A"

			if (start != null && end != null) {

				// Each timestamp is truncated to whole minutes before subtracting, so 10:00:59 to
				// 10:01:00 counts as one minute, not zero.
				var diff = ((end.timeInMillis / 60000) - (start.timeInMillis / 60000)).toInt()
				// An end earlier than start is treated as falling on the next day. For example,
				// start 23:30 and end 01:15 becomes 01:15 plus 24 hours, which gives 105 minutes:
				// 1 hour and 45 minutes.
				if (start.timeInMillis > end.timeInMillis) {
					diff = (((end.timeInMillis + 24 * 60 * 60 * 1000) / 60000) - (start.timeInMillis / 60000)).toInt()
				}
				var hours = diff / 60
				var minutes = diff - hours * 60

				// Identical instants override the zero result. Hours becomes 24 when the start's
				// 12-hour HOUR field is 0 and the current month index is at most 9 (January
				// through October); otherwise hours is 0. Minutes is always 0 in this case.
				if (start.timeInMillis == end.timeInMillis) {
					val hour = start[Calendar.HOUR]
					val mon = Calendar.getInstance()[Calendar.MONTH]
					if (hour == 0 && mon <= 9) {
						hours = 24
					} else {
						hours = 0
					}
					minutes = 0
				}

				var hoursDelta: String = StringFormatHelper.concat("", hours)
				var minutesDelta: String = StringFormatHelper.concat("", minutes)
				strDelay = String.format(context?.resources?.getStringArray(R.array.forecast_strings)?.get(3)!!, hoursDelta, minutesDelta)
			}
			return strDelay
		}

		/**
		 * Appends the runtime package name, not a constant, to the store details address.
		 */
		@JvmStatic
		fun buildPlayStoreUrl(ctx: Context): String = LogHelper.newBuilder("https://play.google.com/store/apps/details?id=").append(ctx.packageName).toString()

		/**
		 * Runs a linear search over the parallel temperatureUnitValues and temperatureUnitNames
		 * arrays. It returns the name at the index of the first exact, case-sensitive value match,
		 * and an unknown value falls back to the first name. The names array must be at least as
		 * long as the values array.
		 */
		@JvmStatic
		fun getTemperatureUnitName(activity: FragmentActivity, tempUn: String): String {
			for (i in activity.resources.getStringArray(R.array.temperatureUnitValues).indices) {
				if (activity.resources.getStringArray(R.array.temperatureUnitValues)[i] == tempUn) {
					return activity.resources.getStringArray(R.array.temperatureUnitNames)[i]
				}
			}
			return activity.resources.getStringArray(R.array.temperatureUnitNames)[0]
		}

		/**
		 * Maps mi to 3, km to 2 and m to 1, with exact case-sensitive matching. Any other string,
		 * including "", also yields 3, the same code as miles.
		 */
		@JvmStatic
		fun getDistanceUnitCode(distanceUn: String): Int {
			var code = when (distanceUn) {
				"mi" ->
					3

				"km" ->
					2

				"m" ->
					1

				else ->
					3
			}
			return code
		}

		@JvmStatic
		fun getVisibilityUnitName(activity: FragmentActivity, visibilityUnit: String): String {
			for (i in activity.resources.getStringArray(R.array.visibilityUnitValues).indices) {
				if (activity.resources.getStringArray(R.array.visibilityUnitValues)[i] == visibilityUnit) {
					return activity.resources.getStringArray(R.array.visibilityUnitNames)[i]
				}
			}
			return activity.resources.getStringArray(R.array.visibilityUnitNames)[0]
		}

		/**
		 * Finds the first symbol fragment contained in the name and returns its icon code. With no
		 * match it returns 0, which getWeatherBackground renders as the unavailable background.
		 * The order of the checks decides overlaps. "partlycloudy_night" hits "partlycloudy"
		 * before "cloudy" and gives 4. "lightrainshowers_day" passes the earlier checks and stops
		 * at "lightrainshowers", giving 14 rather than the 11 of "lightrain".
		 */
		fun getWeatherIconCode(pWeatherIcon: String): Int {
			// more specific symbol names are checked before the names they contain
			when {
				pWeatherIcon.contains("clearsky") ->
					return 1

				pWeatherIcon.contains("partlycloudy") ->
					return 4

				pWeatherIcon.contains("cloudy") ->
					return 8

				pWeatherIcon.contains("fair") ->
					return 41

				pWeatherIcon.contains("fog") ->
					return 36

				pWeatherIcon.contains("heavyrain") ->
					return 14

				pWeatherIcon.contains("heavyrainshowers") ->
					return 14

				pWeatherIcon.contains("heavysnow") ->
					return 26

				pWeatherIcon.contains("lightrainandthunder") ->
					return 21

				pWeatherIcon.contains("lightrainshowers") ->
					return 14

				pWeatherIcon.contains("lightrain") ->
					return 11

				pWeatherIcon.contains("rainandthunder") ->
					return 22

				pWeatherIcon.contains("rainshowers") ->
					return 14

				pWeatherIcon.contains("rain") ->
					return 12

				pWeatherIcon.contains("sleet") ->
					return 32

				pWeatherIcon.contains("lightsnow") ->
					return 24

				pWeatherIcon.contains("snowshowers") ->
					return 27

				pWeatherIcon.contains("snow") ->
					return 25
			}
			return 0

		}

		// the style of the forecast cards' graphs (HourlyGraphView)
		@JvmField var fontName = "roboto-regular.ttf"
		/**
		 * Mutable graph styling shared by every caller, so a change here applies to all graphs
		 * drawn after it. The colours below are packed ARGB ints with alpha in the top byte.
		 */
		@JvmField var defaultTextSize = 28
		/**
		 * 0xFFFFFFFF is beyond Int's range, so Kotlin types the literal as Long and toInt() is
		 * needed; it wraps to -1, which has the same opaque-white bits. The other colours fit in
		 * an Int because their top byte is below 0x80.
		 */
		@JvmField var pointColor = 0xFFFFFFFF.toInt()
		@JvmField var gridColor = 0x33FFFFFF
		@JvmField var axisColor = 0x66FFFFFF
		@JvmField var backgroundColor = 0x00000000
		@JvmField var areaStartColor = 0x66FFD54F
		@JvmField var areaEndColor = 0x00FFD54F

		/**
		 * Any string outside the five listed, including a different capitalisation, keeps the
		 * default 3, the mph code.
		 */
		@JvmStatic
		fun getWindSpeedUnitCode(windSpeedUnit: String): Int {
			// 1, mps
			// 2, kmph
			// 3, mph
			// 4, bft
			// 5, kts

			var code = 3

			when (windSpeedUnit) {
				"mps" ->
					code = 1

				"kmph" ->
					code = 2

				"mph" ->
					code = 3

				"bft" ->
					code = 4

				"kts" ->
					code = 5
			}

			return code
		}

		/**
		 * Same lookup as getTemperatureUnitName over the wind-speed arrays, but it takes a plain
		 * Context instead of a FragmentActivity.
		 */
		@JvmStatic
		fun getWindSpeedUnitName(context: Context, windSpeedUnit: String): String {
			for (i in context.resources.getStringArray(R.array.windSpeedUnitValues).indices) {
				if (context.resources.getStringArray(R.array.windSpeedUnitValues)[i] == windSpeedUnit) {
					return context.resources.getStringArray(R.array.windSpeedUnitNames)[i]
				}
			}
			return context.resources.getStringArray(R.array.windSpeedUnitNames)[0]
		}

		/**
		 * True only for null or a zero-length string; whitespace-only text such as " " counts as
		 * present.
		 */
		@JvmStatic
		private fun isNullOrEmpty(location: String?): Boolean {
			var isNullOrEmpty = false
			if (location == null || location.isEmpty()) isNullOrEmpty = true
			return isNullOrEmpty
		}

		/**
		 * Reads the current configuration on every call. Square or undefined orientation returns
		 * false.
		 */
		fun isLandscape(ctx: Context): Boolean  = (ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

		/**
		 * Dots are removed from the code first, so "U.S." and "u.s.a." match "US" or "USA"
		 * case-insensitively. The country name is compared only when the code does not match, and
		 * it must equal "United States" ignoring case; "United States of America" does not match.
		 */
		@JvmStatic
		fun isUnitedStates(countryCode: String?, countryName: String?): Boolean {
			var isUs = false

			var countryCode = countryCode
			countryCode = (countryCode ?: "").replace(".", "")
			if (!isNullOrEmpty(countryCode)) {
				if (countryCode.equals("USA", ignoreCase = true) || countryCode.equals("US", ignoreCase = true)) {
					isUs = true
				}
			}
			if (!isUs) {
				if (!isNullOrEmpty(countryName)) {
					if (countryName.equals("United States", ignoreCase = true)) {
						isUs = true
					}
				}
			}
			return isUs
		}

		/**
		 * Builds a message by replacing each "%s" with the next argument and never throws on bad
		 * arguments. Each args entry is first overwritten with its string form. Null becomes
		 * "null". A toString that throws is replaced by a marker naming the class, identity hash
		 * and exception, and a warning is logged. Only "%s" is recognised; other % sequences are
		 * copied unchanged.
		 */
		@Suppress("UNCHECKED_CAST")
		fun formatLenient(
			template: String,
			vararg args: Any?
		): String {
			// Arguments are replaced in place by their string forms
			for (i in args.indices) {
				val arg = args[i]
				if (arg == null) {
					// Convert nulls to "null"
					(args as Array<Any?>)[i] = "null"
				} else {
					try {
						// Default `toString` behaviour - attempt to get the object's string representation
						(args as Array<Any?>)[i] = arg.toString()
					} catch (e: Exception) {
						// Default `toString` behaviour failed - get the error message and where it came from
						val objectToString =
							arg.javaClass.name + '@'.toString() + Integer.toHexString(System.identityHashCode(arg))

						val logger = Logger.getLogger("com.google.common.base.Strings")
						logger.log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
						val errorMessage = "<" + objectToString + " threw " + e.javaClass.name + ">"
						(args as Array<Any?>)[i] = errorMessage
					}

				}
			}

			// Substitute each %s with the next argument
			val builder = StringBuilder(template.length + 16 * args.size)
			var templateStart = 0
			var i = 0
			// Stops at whichever runs out first, placeholders or arguments. With template "a=%s
			// b=%s" and the single argument 1, the result is "a=1 b=%s". With arguments 1, 2 and 3
			// it is "a=1 b=2 [3]".
			while (i < args.size) {
				val placeholderStart = template.indexOf("%s", templateStart)
				if (placeholderStart == -1) {
					break
				}
				builder.append(template, templateStart, placeholderStart)
				builder.append(args[i++])
				// Skips the two characters of the placeholder so the next search starts after it.
				templateStart = placeholderStart + 2
			}
			builder.append(template, templateStart, template.length) // Remaining stuff after last %s is appended

			// Arguments left over after the last placeholder are appended in brackets
			if (i < args.size) {
				builder.append(" [")
				builder.append(args[i++])

				while (i < args.size) {
					builder.append(", ")
					builder.append(args[i++])
				}
				builder.append(']')
			}

			return builder.toString()
		}

		/**
		 * Writes only when the tag's VERBOSE level is enabled. Log.isLoggable defaults to INFO, so
		 * verbose messages stay silent unless the level is lowered for that tag.
		 */
		fun logVerbose(message: String) {
			if (Log.isLoggable("InstallReferrerClient", Log.VERBOSE)) {
				Log.v("InstallReferrerClient", message)
			}
		}

		/**
		 * WARN is above the default INFO threshold, so warnings are written unless the tag's level
		 * has been raised past WARN.
		 */
		fun logWarning(message: String) {
			if (Log.isLoggable("InstallReferrerClient", Log.WARN)) {
				Log.w("InstallReferrerClient", message)
			}
		}

		/**
		 * Reads the "timezone" field of a JSON response as an offset in seconds and returns whole
		 * hours as a string. Returns null when the field is missing, null or not an integer. Also
		 * returns null when the JSON itself fails to parse; that case is logged through
		 * AppLogger2.
		 */
		private fun parseTimezoneOffsetHours(ctx: Context, str: StringBuilder): String? {
			var tzHours: String? = null
			try {
				val jsonResponse = JSONObject(str.toString())
				try {
					var timeZone: String? = null
					try {
						if (jsonResponse.has("timezone")) {
							timeZone = jsonResponse.getString("timezone")
							// A missing field, JSON null and the text "null" all become "".
							// parseInt rejects "", so these cases end at the NumberFormatException
							// handler with a null result.
							if (timeZone == null || timeZone == "null") {
								timeZone = ""
							}
						} else {
							timeZone = ""
						}
					} catch (e: JSONException) {
						e.printStackTrace()
						timeZone = ""
					}

					// Integer division truncates toward zero: 19800 seconds gives "5", dropping
					// the half hour, and -12600 gives "-3".
					tzHours = "" + Integer.parseInt(timeZone!!) / 3600
				} catch (e: NumberFormatException) {
					e.printStackTrace()
				}

			} catch (e: JSONException) {
				AppLogger2.logAsync(ctx, e.toString())
			}

			return tzHours
		}

		fun validateFrame(frame: Continuation<*>) {
			// No-op hook.
		}

		/**
		 * Shares the log file by email through an ACTION_SEND intent, or shows a toast when the
		 * file does not exist. The attachment URI comes from FileProvider with the package name
		 * plus ".provider" as authority. That authority must match a declared provider whose paths
		 * cover logFile, otherwise getUriForFile throws.
		 */
		fun sendLogReport(context: Context, logFile: File) {
			val email = context.resources.getString(R.string.dev_email)
			if (!logFile.exists()) {
				// no file found, notify user
				AppLogger2.showToast(context, "No log file found.")

			} else {
				val intent = Intent(Intent.ACTION_SEND)
				intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
				intent.putExtra(Intent.EXTRA_SUBJECT, "Log report")
				intent.type = "plain/text"
				intent.putExtra(
					Intent.EXTRA_STREAM, FileProvider.getUriForFile(
						context, context.applicationContext.packageName + ".provider",
						logFile
					)
				)
				intent.putExtra(Intent.EXTRA_TEXT, context.packageName)
				context.startActivity(intent)
			}
		}

		/**
		 * Calculate elapsed time between lastUpdated and now
		 *
		 * @param activity    Activity
		 * @param lastUpdated DateTime of the last weather data update
		 * @return formatted elapsed time
		 */
		fun formatElapsedTime(activity: Activity, lastUpdated: Long): String {
			val now = Calendar.getInstance()
			val diff: Long = now.timeInMillis - lastUpdated
			var strElapsed = ""

			// If formatting throws, the stack trace is printed and strElapsed is returned as it
			// stands: either "" or the bare number string.
			try {
				// Computes whole hours first, then the remaining minutes. A gap of 7,500,000 ms
				// gives 2 hours and (7,500,000 − 7,200,000) / 60,000 = 5 minutes.
				val hours: Long = diff / 3600000
				val minutes: Long = (diff - hours * 60 * 60 * 1000) / 60000

				// Under one hour, only minutes are shown, through the eighth forecast_strings
				// entry. Otherwise the seventh entry takes hours and minutes. A lastUpdated in the
				// future gives negative numbers.
				if (hours == 0L) {
					strElapsed = "" + ScaleUtils.formatNumber(minutes)
					strElapsed = String.format(
                        activity.resources.getStringArray(R.array.forecast_strings)[7],
						strElapsed)
				} else {
					strElapsed = "$hours"
					val strMinutes: String = "" + ScaleUtils.formatNumber(minutes)
					strElapsed = String.format(
                        activity.resources.getStringArray(R.array.forecast_strings)[6],
						strElapsed,
						strMinutes)
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return strElapsed
		}

		/**
		 * Creates a singleton map holding the first entry of [map].
		 */
		fun <K, V> singletonFirstEntry(map: Map<K, V>): Map<K, V> {
			val entry = map.entries.iterator().next()
			return Collections.singletonMap(entry.key, entry.value)
		}

		/**
		 * Forwards to the kotlinx Channel factory with the same defaults. Capacity 0 makes a
		 * rendezvous channel, where send waits for a matching receive.
		 */
		public fun <E> Channel(capacity: Int = 0, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): kotlinx.coroutines.channels.Channel<E> =
			kotlinx.coroutines.channels.Channel(capacity, onBufferOverflow)

		@JvmStatic
		internal fun getEmptyState(): NumberBase {
			return EMPTY_NUMBER_BASE
		}

		/**
		 * Throws if [any] is null.
		 */
		fun <L> checkFieldSet(className: Class<L>, any: Any?) {
			if (any == null) {
				throw IllegalStateException(className.canonicalName + " must be set")
			}
		}

		/**
		 * Verifies that [parallelism] is a positive number.
		 */
		fun checkParallelism(parallelism: Int) {
			// Zero and negative values fail with IllegalArgumentException from require.
			require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
		}

		/**
		 * Throws IllegalStateException unless called on the main looper's thread. The check
		 * compares thread identity, so another thread with its own Looper still fails.
		 */
		fun checkMainThread() {
			if (mainThread == null) {
				mainThread = Looper.getMainLooper().thread
			}
			if (Thread.currentThread() !== mainThread) {
				throw IllegalStateException("Must be called on the Main thread.")
			}
		}

		/**
		 * Formats d in the default locale with a new SimpleDateFormat per call, so no formatter is
		 * shared between threads. An empty tz keeps the device zone. Otherwise
		 * TextFormat.getTimeZoneId maps tz to an id, and TimeZone.getTimeZone falls back to GMT
		 * for ids it does not know. A bad pattern is caught and yields "".
		 */
		fun formatDateInZone(tz: String, format: String, d: Date): String {
			var formatted = ""
			try {
				val sdf = SimpleDateFormat(format)
				if (tz == "") {
					formatted = sdf.format(d)
				} else {
					sdf.timeZone = TimeZone.getTimeZone(TextFormat.getTimeZoneId(tz))
					formatted = sdf.format(d)
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return formatted
		}

		/**
		 * Formats the calendar's instant in the device default zone, not in c's own time zone. A
		 * null c or a bad pattern returns "".
		 */
		@JvmStatic
		fun formatCalendar(c: Calendar?, format: String): String {
			if (c == null) return ""

			var formatted = ""
			try {
				val sdf = SimpleDateFormat(format)
				formatted = sdf.format(c.time)
			} catch (e: Exception) {
				e.printStackTrace()
			}
			return formatted
		}

		/**
		 * Same as formatDateInZone, but takes an explicit TimeZone object, so there is no id
		 * lookup and no empty-string case.
		 */
		fun formatDate(d: Date, tz: TimeZone, format: String): String {
			var formatted = ""
			try {
				val sdf = SimpleDateFormat(format)
				sdf.timeZone = tz
				formatted = sdf.format(d)
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return formatted
		}

		/**
		 * Turns an icon code into a background name and a day/night suffix, then passes them to
		 * buildBackgroundData together with the orientation read at call time.
		 */
		@JvmStatic
		fun getWeatherBackground(
			ctx: Context, moduleName: String,
						 iconId: Int,
						 thunderResources: Boolean,
						 omiMinMaxCarousel: Float, screenWidth: Int,
						 night: Boolean, screenHeight: Int,
						 dpi: Int
		): WeatherAnimationConfig {
			var animSuffix = ""
			var scale = omiMinMaxCarousel

			// The scale is capped at 170, and exactly 0 becomes 1; negative values pass through.
			// cloudAlpha is 170 × scale / 65, truncated: scale 170 gives 444, scale 65 gives 170,
			// and a 0 scale (now 1) gives 2.
			if (scale > 170) {
				scale = 170.0f
			}
			if (scale == 0.0f) {
				scale = 1.0f
			}

			val dpiToUse = 65
			val cloudAlpha = (170 * scale / dpiToUse).toInt()

			var background: String = ""

			// Codes without a branch fall to "clear". These include 3, 41 (which
			// getWeatherIconCode returns for "fair"), 47 and anything above 56. Code 0 is the only
			// one that gives "unavailable".
			when (iconId) {
				0 -> { // not available
					background = "unavailable"
				}
				1, 2 -> {
					background = "clear"
					if (iconId == 2) background = "cloudy_partly"
				}
				4, 6 ->
					background = "cloudy_partly"
				5, 9 ->
					background = "cloudy_mostly"
				7, 8 ->
					background = "cloudy"
				10 ->
					background = "rain_chance"
				11, 12, 13 -> {
					background = "rain_light"
					if (iconId == 12) background = "rain"
				}
				14, 15, 17, 18 ->
					background = "rain_heavy"
				16, 20 ->
					background = "storm_change"
				19, 21 ->
					background = "storm_heavy"
				22 ->
					background = "thunderstorm"
				23 ->
					background = "snow_chance"
				24 ->
					background = "snow_light"
				25 ->
					background = "snow"
				26, 27 ->
					background = "snow_heavy"
				28, 29, 30, 31 ->
					background = "snow_hail"
				32, 33 ->
					background = "snow_icy"
				34, 35, 36, 37, 38 ->
					background = "fog"
				39 ->
					background = "snow_flurries"
				40 ->
					background = "storm_sand"
				42 ->
					background = "rain_chance"
				43, 44, 45 ->
					background = "storm_heavy"
				46 ->
					background = "snow_icy"
				48, 53 ->
					// windy
					background = "windy"
				54 ->
					background = "fog"
				56 ->
					background = "rain_light"
				else ->
					background = "clear"
			}

			// For example, code 12 at night gives background "rain" and suffix "_night", so
			// buildBackgroundData looks up "ad_rain_night_background".
			animSuffix = if (night) {
				"_night"
			} else {
				"_day"
			}
			// the unavailable background has no day/night variant
			if (iconId == 0) animSuffix = ""

			return buildBackgroundData(ctx, moduleName, night, isLandscape(ctx),
				thunderResources, cloudAlpha, screenWidth, screenHeight, dpi,
				background, animSuffix)
		}

		/**
		 * Resolves every layer of an animated background for one condition. When the
		 * "weatherBackgroundAssetPrefixName" preference is non-empty, definitions come from an XML
		 * document in the asset pack named by "weatherBackgroundModuleName", and the module name
		 * switches to the app's own package. Otherwise they are string resources looked up in
		 * moduleName. The same resPrefix, document and path prefix m go to each ConditionUtils
		 * loader, and all results are packed into one WeatherAnimationConfig.
		 */
		fun buildBackgroundData(
			ctx: Context, moduleName: String,
									night: Boolean,
									landscape: Boolean,
									thunderResources: Boolean, cloudAlpha: Int,
			screenWidth: Int,  screenHeight: Int, dpi: Int,
									background: String,
									animSuffix: String
		): WeatherAnimationConfig {
			var bgModuleName = moduleName
			var bgAssetFolder = ""
			var undoPat: Document? = null
			val res = ResourceLoader(ctx, bgModuleName)
			var retMainBackground = ""

			val ps = PreferenceStore.getInstance()
			bgAssetFolder = ps.getString(ctx, "weatherBackgroundAssetPrefixName", "")

			val moduleNameStr = PreferenceStore.getInstance().getString(ctx, "weatherBackgroundModuleName", "")
			val manager = AssetPackManagerFactory.getInstance(ctx.applicationContext)
			// null when "weatherBackgroundModuleName" names a theme package rather than an
			// installed asset pack; only the prefix branch below reads it.
			val packPath = manager.getPackLocation(moduleNameStr)?.assetsPath()
			var m = ""

			if (!bgAssetFolder.isEmpty()) {
				// The asset name is the prefix, "_anim_data", the suffix, "_" and the background.
				// Prefix "p1", suffix "_night" and background "rain" give
				// "p1_anim_data_night_rain", read from under the pack's assets path.
				val assetName: String = StringBuilder()
					.append(bgAssetFolder)
					.append("_anim_data")
					.append(animSuffix)
					.append("_")
					.append(background)
					.toString()
				m = Formatter.concat(packPath, "/")
				undoPat = XmlResourceReader.readDocument(ctx, "$m$assetName")
				bgModuleName = ctx.packageName
			}

			// resPrefix is background plus suffix, such as "rain_night", which makes the key
			// "ad_rain_night_background". When the XML document was loaded, it replaces the
			// resource package as the source.
			val resPrefix: String = Formatter.concat(background, animSuffix)
			val resName: String = LogHelper.concat3("ad_", resPrefix, "_background")
			val backgroundValue: String? = if (undoPat == null) {
				ResourceHelper.getString(ctx, bgModuleName, resName)
			} else {
				XmlResourceReader.getValue(resName, undoPat!!)
			}

			// A missing or empty value leaves the main background as "". Without a prefix, the
			// file name is "bg_", then "n_" or "d_", the value, "_land" or "_port", and ".jpg";
			// value "rain1" at night in portrait gives "bg_n_rain1_port.jpg". With a prefix, the
			// name starts with the prefix and "_bg_", and the value first passes through
			// StringSlicer.trimPrefix with the prefix plus "_".
			if (!backgroundValue.isNullOrEmpty()) {
				val orient = "_land"
				val orient2 = "_port"

				retMainBackground = if (bgAssetFolder.isEmpty()) {
					LogHelper.concat5("bg_", if (night) "n_" else "d_", backgroundValue, if (landscape) orient else orient2, ".jpg")
				} else {
					StringFormatHelper.builderOf(bgAssetFolder, "_bg_", if (night) "n_" else "d_",
						StringSlicer.trimPrefix(backgroundValue, bgAssetFolder + "_"),
						if (landscape) orient else orient2).append(".jpg").toString()
				}
			}

			// animation file
			val animName: String = LogHelper.concat3("ad_", resPrefix, "_background_xml")
			val xml = if (undoPat == null) {
				ResourceHelper.getString(ctx, bgModuleName, animName)
			} else {
				XmlResourceReader.getValue(animName, undoPat!!)
			}

			if (xml != null) {
				xml.length
			}

			// Each layer loader gets the same prefix, document and path m. m stays "" when no
			// asset prefix is set.
			val retAnimStar = ConditionUtils.loadStarAnimations(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, undoPat, m)

			var retAnimRain = ConditionUtils.loadRainAnimations(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, res, undoPat, m)

			val retAnimFogParticles = ConditionUtils.loadFogParticles(ctx, bgModuleName, resPrefix, screenHeight, dpi, undoPat, m)

			val retAnimRainSplash = ConditionUtils.loadRainSplashes(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, undoPat, m)

			val retAnimRainWaves = ConditionUtils.loadRainWaves(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, undoPat, m)

			val retAnimSnowParticles = ConditionUtils.loadSnowParticles(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, undoPat, m)

			val retAnimSnowIcy = ConditionUtils.loadSnowIcy(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, undoPat, m)

			val retAnimSnowFlakes = ConditionUtils.loadSnowFlakes(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, undoPat, m)

			val retAnimSun = ConditionUtils.loadSun(ctx, bgModuleName, resPrefix, screenHeight, dpi, undoPat, m)

			val retAnimStars = ConditionUtils.loadStars(screenHeight, dpi, ctx, bgModuleName, resPrefix, m, res, undoPat)

			val retAnimMeteors = ConditionUtils.loadMeteors(screenHeight, dpi, ctx, bgModuleName, resPrefix, m, res, undoPat)

			var retAnimThunder: AnimationSpec? = null

			// The thunder loader receives a ResourceLoader only when thunderResources is true and
			// null otherwise; it is called in both cases.
			var res2: ResourceLoader? = if (thunderResources) {
				ResourceLoader(ctx, bgModuleName)
			} else {
				null
			}

			retAnimThunder = ConditionUtils.loadThunder(screenHeight, dpi, ctx, bgModuleName, resPrefix, m, res2, undoPat)

			val retAnimRainSplashBack = ConditionUtils.loadRainSplashBack(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, undoPat, m)

			val retAnimMistFreezing = ConditionUtils.loadMistFreezing(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, undoPat, m)

			val retAnimSnowSleet = ConditionUtils.loadSnowSleet(ctx, bgModuleName, resPrefix, cloudAlpha, screenWidth, screenHeight, dpi, undoPat, m)

			val retAnimSnowForeground = ConditionUtils.loadSnowForeground(ctx, bgModuleName, resPrefix, undoPat, m)

			return WeatherAnimationConfig(
				retMainBackground,
				bgModuleName, retAnimStar, retAnimRain,
				retAnimFogParticles, retAnimRainSplash, retAnimRainWaves,
				retAnimSnowParticles, retAnimSnowIcy,
				retAnimSnowFlakes,
				retAnimSun, retAnimStars, retAnimMeteors,
				retAnimThunder, retAnimRainSplashBack,
				retAnimMistFreezing, retAnimSnowSleet,
				retAnimSnowForeground, m)
		}


		/**
		 * Hashes each signing certificate with SHA-1 and joins the Base64 digests with ":".
		 * digest() resets the MessageDigest, so each certificate is hashed on its own.
		 * Base64.DEFAULT ends each digest with a newline, which stays in the result, and only the
		 * trailing ":" is cut. An unknown package or a missing algorithm yields "".
		 */
		fun getAppSignatureHash(ctx: Context): String {
			return try {
				val info = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
                val signatures = info.signatures!!
                val builder = StringBuilder()
				val md = MessageDigest.getInstance("SHA1")
				for (signature in signatures) {
					md.update(signature.toByteArray())
					builder.append(Base64.encodeToString(md.digest(), Base64.DEFAULT))
					builder.append(":")
				}
				if (builder.length > 0) {
					builder.setLength(builder.length - 1)
				}
				builder.toString()
			} catch (nnfe: PackageManager.NameNotFoundException) {
				""
			} catch (nsae: NoSuchAlgorithmException) {
				""
			}
		}

		/**
		 * Starts from getLocalityName and appends a region. For the US it appends adminArea,
		 * passed through NameAbbreviator when getAbbreviation is set. Elsewhere the region is
		 * chosen in order: the locality field when the chosen name was the street, then adminArea,
		 * then countryName. Each candidate is skipped when empty or equal to the name ignoring
		 * case, so "Baker Street" with locality "Townville" gives "Baker Street, Townville". On
		 * any exception, the name built so far is returned.
		 */
		fun getAddressLocationName(addresses: List<Address>, getAbbreviation: Boolean, detailedName: Boolean): String {
			var locality = ""
			var district: String
			var region: String?
			try {
				locality = getLocalityName(addresses, detailedName)

				if (isUnitedStates(addresses[0].countryCode, addresses[0].countryName)) {
					// add state
					district = addresses[0].adminArea
					if (getAbbreviation) {
						district = NameAbbreviator.abbreviate(district)
					}
					if (district != "") {
						district = "$locality, $district"
						locality = district
					}
				} else {
					// add district or country, according to
					// what the locality was
					region = null
					if (!isNullOrEmpty(addresses[0].thoroughfare)) {
						if (locality == addresses[0].thoroughfare) {
							if (!isNullOrEmpty(addresses[0].locality)) {
								region = addresses[0].locality
							}
						}
					}
					if (region == null) {
						if (!isNullOrEmpty(addresses[0].adminArea)) {
							if (!locality.equals(addresses[0].adminArea, ignoreCase = true)) {
								region = addresses[0].adminArea
							}
						}
					}
					if (region == null) {
						if (!isNullOrEmpty(addresses[0].countryName)) {
							if (!locality.equals(addresses[0].countryName, ignoreCase = true)) {
								region = addresses[0].countryName
							}
						}
					}
					if (region != null) {
						locality = "$locality, $region"
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return locality
		}

		/**
		 * The Java class of kClass, as Kotlin's KClass.java gives it.
		 */
		fun getJavaClassOf(kClass: KClass<*>): Class<*> = kClass.java

		/**
		 * Maps a primitive Java class to its wrapper: Int::class (Java type int) becomes
		 * java.lang.Integer, and void becomes java.lang.Void. Non-primitive classes come back
		 * unchanged.
		 */
		fun getWrapperClass(kClass: KClass<*>): Class<*> {
			var javaClass: Class<*> = getJavaClassOf(kClass)
			if (!javaClass.isPrimitive) return javaClass
			when (javaClass.name) {
				"int" ->
					javaClass = Int::class.javaObjectType

				"byte" ->
					javaClass = Byte::class.javaObjectType

				"char" ->
					javaClass = Char::class.javaObjectType

				"long" ->
					javaClass = Long::class.javaObjectType

				"boolean" ->
					javaClass = Boolean::class.javaObjectType

				"float" ->
					javaClass = Float::class.javaObjectType

				"short" ->
					javaClass = Short::class.javaObjectType

				"void" ->
					javaClass = Void::class.java

				"double" ->
					javaClass = Double::class.javaObjectType
			}
			return javaClass
		}

		/**
		 * Gets the Roboto Light typeface.
		 *
		 * @param ctx Context
		 * @return Typeface
		 */
	@JvmStatic
	fun loadRobotoLightTypeface(ctx: Context): Typeface {
			return FontLoader.getTypeface(ctx, "roboto-light.ttf")
		}

		/**
		 * Builds "name, state" for US locations and returns the bare locationName otherwise. It
		 * writes back into location: fullLocationName is set, and stateAbbreviation is computed
		 * from stateName only while it is "", so later calls reuse it. Any exception falls back to
		 * locationName.
		 */
		@JvmStatic
		fun buildLocationName(location: Location2): String {
			var ret = ""

			try {
				if (isUnitedStates(location.countryCode, location.countryName)) {
					// add state
					location.fullLocationName = location.locationName
					if (location.stateAbbreviation == "") {
						location.stateAbbreviation = NameAbbreviator.abbreviate(location.stateName)
					}

					location.fullLocationName = location.locationName + ", " + location.stateAbbreviation
					ret = location.fullLocationName
				} else {
					ret = location.locationName
				}
			} catch (e: Exception) {
				e.printStackTrace()
				ret = location.locationName
			}

			return ret
		}

		/**
		 * Picks one place name from the first address, returning "" when nothing fits or on any
		 * exception. The detailed path prefers subLocality (except for country code IL), then
		 * thoroughfare when subLocality is empty. It then tries subAdminArea or adminArea for
		 * non-US addresses without a locality, and finally locality or countryName. The plain path
		 * prefers locality, then subLocality, then a name from the GB address line, then
		 * subAdminArea or adminArea.
		 */
		fun getLocalityName(addresses: List<Address>, detailedName: Boolean): String {
			try {
				val address = addresses[0]

				if (detailedName) {
					val isUs = isUnitedStates(address.countryCode, address.countryName)

					// append subLocality or thoroughfare
					if (!isNullOrEmpty(address.subLocality)) {
						if (!address.countryCode!!.equals("IL", ignoreCase = true)) {
							return address.subLocality
						}
					} else if (!isNullOrEmpty(address.thoroughfare)) {
						return address.thoroughfare
					}

					if (!isUs) {
						if (isNullOrEmpty(address.locality)) {
							if (!isNullOrEmpty(address.subAdminArea)) {
								return address.subAdminArea
							} else if (!isNullOrEmpty(address.adminArea)) {
								return address.adminArea
							}
						}
					}
					if (!isNullOrEmpty(address.locality)) {
						return address.locality
					} else if (!isNullOrEmpty(address.countryName)) {
						return address.countryName
					}
				} else {
					if (!isNullOrEmpty(address.locality)) {
						return address.locality
					} else if (!isNullOrEmpty(address.subLocality)) {
						return address.subLocality
					}

					if (!isNullOrEmpty(address.countryCode)) {
						if (address.countryCode.lowercase(Locale.getDefault()) == "gb") {
							val loc = address.getAddressLine(0)
							if (!isNullOrEmpty(loc)) {
								// Trailing empty pieces are dropped. With three or more parts, the
								// second-to-last part is taken with the postal code removed, so
								// "10 High Street, Townville AB1 2CD, UK" gives "Townville". With
								// fewer parts the thoroughfare is used, if present.
								val parts = loc.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
								if (parts.size >= 3) {
									return parts[parts.size - 2].trim().replace(address.postalCode, "").trim()
								} else if (!isNullOrEmpty(address.thoroughfare)) {
									return address.thoroughfare
								}
							}
						}
					}

					if (!isNullOrEmpty(address.subAdminArea)) {
						return address.subAdminArea
					} else if (!isNullOrEmpty(address.adminArea)) {
						return address.adminArea
					}
				}

			} catch (e: Exception) {
				e.printStackTrace()
			}

			return ""
		}

		/**
		 * Builds the detailed name without abbreviation and appends the country unless the name
		 * already ends with it, so "Oldtown, Townville" becomes "Oldtown, Townville, Countryland".
		 * addresses must be non-empty, because the country lookup here indexes it outside any try.
		 */
		fun getSearchLocationName(context: Context, addresses: List<Address>): String {
			var ret = getAddressLocationName(addresses, false, true)
			if (!isNullOrEmpty(addresses[0].countryName)) {
				if (!ret.endsWith(addresses[0].countryName)) {
					ret = "$ret, ${addresses[0].countryName}"
				}
			}
			AppLogger2.logAsync(context, "[loc] > ret searchId, $ret")
			return ret
		}

		/**
		 * Requests current weather for the location's coordinates through a cache keyed by the
		 * lower-cased locationId plus ".omft". It returns the timezone offset formatted by
		 * ConditionUtils, not the raw response. The cache lifetime comes from the location's
		 * update interval. Any failure is logged through AppLogger2 and leaves the result null.
		 */
		fun fetchWeatherJson(ctx: Context, location: Location2): String? {
			var json: String? = null

            try {
				val woeid = location.locationId.lowercase(Locale.getDefault()) + ".omft"

				var locationUpURL = "https://api.openweathermap.org/data/2.5/weather?lat=" + location.latitude + "&lon=" + location.longitude
                val apiKey = RemoteConfigManager.getInstance().owmKey
                locationUpURL += "&APPID=$apiKey"
                // Spaces are percent-encoded before the string is parsed as a URL.
                locationUpURL = locationUpURL.replace(" ", "%20")

				val url = URL(locationUpURL)
                val cacheDuration = CachedRequests.getCacheDuration(LocationPrefs.getUpdateInterval(ctx, location),
                    false,
                    2,
                    false
                )
				val fis2: InputStream? = CachedRequests.openCachedStream(ctx, url, woeid,
					cacheDuration.toLong(), 100L, "request_weather_cache",
					"request_weather_server", TextFormat.getProviderName(2),
					false)
				val str = StringBuilder()
				if (fis2 != null) {
					val reader = InputStreamReader(fis2)
					try {
						val buf = CharArray(1024 * 36)
						var read: Int = 0
						// The lambda assigns read and yields it, so the loop copies chunks of up
						// to 36,864 chars until read returns -1 at end of stream.
						while ({ read = reader.read(buf); read }() != -1) {
							str.appendRange(buf, 0, read)
						}
					} finally {
						fis2.close()
						reader.close()
					}
				}
				if (fis2 != null) {
					fis2.close()
				}

				// get time zone offset
				var offset = parseTimezoneOffsetHours(ctx, str)
				// A null offset, from a response without a usable "timezone", is still passed on
				// to formatTimezoneOffset.
				json = ConditionUtils.formatTimezoneOffset(offset)

			} catch (e2: Exception) {
				AppLogger2.logAsync(ctx, e2.message + "\n" + Arrays.toString(e2.stackTrace))
			}

			return json
		}
	@JvmStatic
	fun loadRobotoMediumTypeface(ctx: Context): Typeface {
			return FontLoader.getTypeface(ctx, "roboto-medium.ttf")
		}

		/**
		 * Unknown strings keep the default 1, the millimetre code.
		 */
		@JvmStatic
		fun getPrecipitationUnitCode(precipUn: String): Int {
			// 1, mm
			// 2, in
			// 3, cm

			var code = 1

			when (precipUn) {
				"mm" ->
					code = 1

				"in" ->
					code = 2

				"cm" ->
					code = 3
			}

			return code
		}

		@JvmStatic
		fun getPrecipitationUnitName(activity: FragmentActivity, precipUn: String): String {
			// unit names and values are loaded from array
			for (i in activity.resources.getStringArray(R.array.precipitationUnitValues).indices) {
				if (activity.resources.getStringArray(R.array.precipitationUnitValues)[i] == precipUn) {
					return activity.resources.getStringArray(R.array.precipitationUnitNames)[i]
				}
			}
			return activity.resources.getStringArray(R.array.precipitationUnitNames)[0]
		}

		/**
		 * hpa, kpa and psi are matched by the separate ifs after the when. Any other string,
		 * including a different capitalisation, keeps the default 3 (mbar).
		 */
		@JvmStatic
		fun getPressureUnitCode(pressureUnit: String): Int {
			// 1, atm
			// 2, bar
			// 3, mbar
			// 4, mmhg
			// 5, inhg
			// 6, pa
			// 7, hpa
			// 8, kpa
			// 9, psi
			var code = 3

            when (pressureUnit) {
				"atm" ->
					code = 1
				"bar" ->
					code = 2
				"mbar" ->
					code = 3
				"mmhg" ->
					code = 4
				"inhg" ->
					code = 5
				"pa" ->
					code = 6
			}

            if (pressureUnit == "hpa") code = 7
            if (pressureUnit == "kpa") code = 8
            if (pressureUnit == "psi") code = 9

            return code
		}

	/**
	 * Unlike the other name lookups, matching here ignores case, and names come from
	 * pressureUnitNamesPrefs. The first entry is the default when nothing matches.
	 */
	@JvmStatic
	fun getPressureUnitName(context: Context, pressureUn: String): String {
		var returnString = context.resources.getStringArray(R.array.pressureUnitNamesPrefs)[0]
		for (i in context.resources.getStringArray(R.array.pressureUnitValues).indices) {
			if (pressureUn.equals(context.resources.getStringArray(R.array.pressureUnitValues)[i], ignoreCase = true)) {
				returnString = context.resources.getStringArray(R.array.pressureUnitNamesPrefs)[i]
				break
			}
		}
		return returnString
	}
	}

	/**
	 * Returns true once ByteBufferUtil.toFile completes and false on IOException. Other
	 * exceptions, including a ClassCastException for non-ByteBuffer data, propagate to the caller.
	 */
	override fun encode(data: Any, file: File, options: Options): Boolean {
		val buffer = data as ByteBuffer
		var written: Boolean
		try {
			ByteBufferUtil.toFile(buffer, file)
			written = true
		} catch (e: IOException) {
			Log.isLoggable("ByteBufferEncoder", Log.DEBUG)
			written = false
		}
		return written
	}

}
