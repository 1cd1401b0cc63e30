/*
 * Fetches weather alerts and tropical cyclone data over cached HTTP streams and turns the JSON
 * replies into ForecastAlert, ForecastRecord and TropicalStorm objects. A call to fetchAlerts or
 * fetchStormData, each synchronized on the instance, builds a URL, drains the cached stream into a
 * StringBuilder and hands the text to parsers. The parsers pull selected fields through helpers
 * that map missing or null values to an empty string. Network and parse failures are logged and
 * give null, an empty list or a partly filled result rather than exceptions. The companion also
 * holds stateless coroutine, Flow, Context and character helpers plus styled-attribute id arrays.
 */
package app.weather

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.annotation.Nullable
import androidx.annotation.RequiresApi
import com.zalrotra.d3flipclockweather.premium.R
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import timber.log.Timber
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Locale
import kotlin.coroutines.Continuation

@RequiresApi(Build.VERSION_CODES.O)
open class NumberBase : Lifecycle, ValueProducer {
    constructor()

    constructor(i: Int)

    override fun produce(): Any {
        // Each call returns a new object.
        return Any()
    }

    /**
     * The listener is started at once and never stored. No later lifecycle event reaches it, and
     * removeListener has nothing to remove.
     */
    override fun addListener(x: LifecycleListener) {
        x.onStart()
    }

    fun onReset() {
    }

    override fun removeListener(x: LifecycleListener) {
        // do nothing
    }

    /**
     * Concurrent calls on one instance run one after another. The result is null when the fetch
     * returns null or throws an Exception, which is logged with Timber.
     */
    @Synchronized
    open fun fetchAlerts(context: Context, location: Location2): ArrayList<ForecastAlert>? {
        try {
            return fetchNwsAlerts(context, location)
        } catch (e: Exception) {
            Timber.e(e)
            return null
        }
    }

    /**
     * The storm list comes from fetchTropicalCyclones, which catches its own Exceptions and
     * returns null. A failed fetch therefore still gives a session whose storms is null. This
     * method returns null only when something else in its own try block throws.
     */
    @Synchronized
    open fun fetchStormData(
        context: Context,
        num: Int,
        location: Location2,
    ): StorageSession? {
        AppLogger2.logAsync(context, "[tcd] " + location.locationName)

        try {
            val vm = StorageSession()
            val storms = fetchTropicalCyclones(context, num, location)
            vm.storms = storms

            return vm

        } catch (e: Exception) {
            AppLogger2.logAsync(context, e.message + "\n" + e.stackTrace.contentToString())
            return null
        }
    }

    companion object {
        @JvmField
        val EMPTY_CONTINUATIONS: Array<Continuation<*>> = arrayOf()

        @JvmField
        val RESUME_TOKEN: SentinelValue = SentinelValue("RESUME_TOKEN")
        private val UNDEFINED = SentinelValue("UNDEFINED")

        @JvmField
        val REUSABLE_CLAIMED = SentinelValue("REUSABLE_CLAIMED")

        /**
         * Each position in these arrays is the index that a TypedArray obtained with the array
         * uses for that attribute, so reordering entries changes which index reads which
         * attribute.
         */
        @JvmField
        val COLOR_PICKER_ATTRS = intArrayOf(
            R.attr.colorChoices, R.attr.colorShape, R.attr.numColumns,
            R.attr.showCustomColorsDialog, R.attr.viewSize
        )

        @JvmField
        val RINGTONE_PREFERENCE_ATTRS = intArrayOf(
            R.attr.btnCancelText, R.attr.btnOkText, R.attr.defaultSound, R.attr.defaultText,
            R.attr.extraRingtoneTitles, R.attr.extraRingtones, R.attr.ringtoneType, R.attr.showDefault,
            R.attr.showSilent, R.attr.silentText
        )

        @JvmField
        val VALUE_RANGE_ATTRS = intArrayOf(R.attr.maxValue, R.attr.maxValueDesc, R.attr.minValue, R.attr.minValueDesc)

        @JvmField
        val DIALOG_BUTTON_ATTRS = intArrayOf(R.attr.cancelButtonText, R.attr.okButtonText)

        /**
         * Each call creates a new, incomplete deferred with no parent job.
         */
        @JvmStatic
        fun <T> createDeferred(): CompletableDeferred<T> {
            return CompletableDeferred<T>()
        }

        /**
         * Only headline, description and instruction are stored; every other key is read and
         * discarded. A missing key, or one whose value is JSON null, leaves the field as an empty
         * string, so an alert is always returned.
         */
        private fun parseAlert(object1: JSONObject): ForecastAlert {
            val alert = ForecastAlert()

            try {
                getJsonString(object1, "status")
                getJsonString(object1, "messageType")
                getJsonString(object1, "category")
                getJsonString(object1, "severity")
                getJsonString(object1, "certainty")
                getJsonString(object1, "urgency")
                getJsonString(object1, "event")
                getJsonString(object1, "sender")
                getJsonString(object1, "senderName")
                val headline = getJsonString(object1, "headline")
                alert.headline = headline
                val description = getJsonString(object1, "description")
                alert.description = description
                val instruction = getJsonString(object1, "instruction")
                alert.instruction = instruction
                getJsonString(object1, "sent")
                getJsonString(object1, "effective")
                getJsonString(object1, "onset")
                getJsonString(object1, "expires")
                getJsonString(object1, "ends")
            } catch (e: Exception) {
                Timber.e(e)
            }

            return alert
        }

        /**
         * Converts each track element into a TropicalStorm. A JSONException in any element is
         * logged and stops the loop, so later elements are dropped and earlier ones are kept. For
         * example, in five elements where the third lacks location, the result holds the first
         * two.
         */
        private fun parseStorms(context: Context, array1: JSONArray): ArrayList<TropicalStorm> {

            val list = ArrayList<TropicalStorm>()

            for (index in 0 until array1.length()) {

                try {
                    val jsonObject = array1.getJSONObject(index)
                    val storm = TropicalStorm()

                    val dateTimeIso = optJsonText(jsonObject, "dateTimeISO")
                    storm.dateTime = dateTimeIso

                    val location = jsonObject.getJSONObject("location")
                    val coords = location.getJSONArray("coordinates")
                    // Coordinates come in longitude, latitude order, so index 0 is the longitude.
                    storm.longitude = coords.getDouble(0)
                    storm.latitude = coords.getDouble(1)

                    val details = jsonObject.getJSONObject("details")
                    optJsonText(details, "stormType")
                    optJsonText(details, "stormCat")
                    val stormName = optJsonText(details, "stormName")
                    storm.name = stormName
                    optJsonText(details, "advisoryNumber")
                    optJsonText(details, "windSpeedKPH")
                    optJsonText(details, "gustSpeedKPH")
                    optJsonText(details, "pressureMB")

                    // The list is created before the optional wind parsing, so a storm whose radii
                    // fail to parse still carries an empty, non-null windField.
                    storm.windField = ArrayList<WindPoint>()

                    try {
                        // wind radius bounding coordinates
                        val windArray = details.getJSONArray("windRadii")
                        // Only the first radius entry and the first ring of its polygon are read;
                        // each point is a longitude, latitude pair.
                        val window1 = windArray.getJSONObject(0)
                        val windField1 = window1.getJSONObject("windField")
                        val coords1 = windField1.getJSONArray("coordinates")
                        val linearRingCoords1 = coords1.getJSONArray(0)
                        for (pointIndex in 0 until linearRingCoords1.length()) {
                            val gustPt = WindPoint()
                            gustPt.longitude = linearRingCoords1.getJSONArray(pointIndex).getDouble(0)
                            gustPt.latitude = linearRingCoords1.getJSONArray(pointIndex).getDouble(1)
                            storm.windField.add(gustPt)
                        }
                    } catch (e: Exception) {
                        e.message
                    }

                    // The movement values are read and discarded, and any failure here is ignored,
                    // so a missing movement object does not drop the storm.
                    try {
                        // movement vector
                        val movementObj = details.getJSONObject("movement")
                        optJsonText(movementObj, "directionDEG")
                        optJsonText(movementObj, "direction")
                        optJsonText(movementObj, "speedKPH")
                    } catch (e: Exception) {
                        e.message
                    }

                    list.add(storm)
                } catch (e: JSONException) {
                    AppLogger2.logAsync(context, e.toString())
                    break
                }
            }

            return list
        }

        /**
         * Fills storm in place. The later blocks run in sequence, so a JSONException stops only
         * the rest of its own block.
         */
        private fun parseStormProfile(
            context: Context,
            storm: ForecastRecord,
            profile: JSONObject
        ) {

            try {
                storm.name = optJsonText(profile, "name")
                optJsonText(profile, "basinOrigin")
                optJsonText(profile, "event")
            } catch (e: JSONException) {
                AppLogger2.logAsync(context, e.toString())
                return
            }

            try {
                profile.getBoolean("isActive")
            } catch (e: Exception) {
                // a missing flag counts as inactive
            }

            // The first missing object among lifespan, windSpeed, pressure or boundingBox ends
            // this block. maxCategory is set before the windSpeed lookup, so it survives a missing
            // windSpeed. boundingBox is assigned only after both pressure reads succeed, so a
            // missing pressure leaves it untouched by this call.
            try {
                // life cycle
                optJsonText(profile.getJSONObject("lifespan"), "startDateTimeISO")
                optJsonText(profile.getJSONObject("lifespan"), "endDateTimeISO")

                // storm info / peaks
                optJsonText(profile, "maxStormType")
                val stormCat = optJsonText(profile, "maxStormCat")
                storm.maxCategory = stormCat
                optJsonText(profile.getJSONObject("windSpeed"), "maxKPH")
                optJsonText(profile.getJSONObject("pressure"), "minMB")
                optJsonText(profile.getJSONObject("pressure"), "minDateTimeISO")

                // getting bounding box coordinates
                storm.boundingBox = ArrayList<Double>()
                // The array is looked up again on each pass, and the values are added in their
                // JSON order.
                for (boxIndex in 0 until profile.getJSONArray("boundingBox").length()) {
                    storm.boundingBox.add(profile.getJSONArray("boundingBox").getDouble(boxIndex))
                }
            } catch (e: JSONException) {
                AppLogger2.logAsync(context, e.toString())
            }
        }

        /**
         * Fills the record in order: profile, then track, then forecast, then latest position. An
         * exception at any step is logged and leaves the later fields unset. An empty track makes
         * the index size - 1 equal -1; the lookup throws, is caught, and latestPosition stays
         * unset.
         */
        private fun parseStormEntry(
            context: Context,
            response: JSONObject
        ): ForecastRecord {

            val storm = ForecastRecord()

            try {
                // basic storm profile data
                parseStormProfile(context, storm, response.getJSONObject("profile"))

                // storm track
                storm.track = parseStorms(context, response.getJSONArray("track"))
                storm.forecast = parseStorms(context, response.getJSONArray("forecast"))
                storm.latestPosition = (storm.track[storm.track.size - 1])

            } catch (e: Exception) {
                AppLogger2.logAsync(context, e.toString())
                return storm
            }

            return storm
        }

        /**
         * The Activity test must come first, because an Activity is itself a ContextWrapper. A
         * wrapper chain around an Activity is unwrapped through getBaseContext until the Activity
         * is reached. A null context, or a chain ending in a base that is neither type, gives
         * null.
         */
        @JvmStatic
        @Nullable
        fun findActivity(context: Context?): Activity? {
            if (context is Activity) {
                return context
            } else if (context is ContextWrapper) {
                return findActivity(context.getBaseContext())
            }

            return null
        }

        // resumes on the current event loop when the dispatcher does not need to dispatch
        @JvmStatic
        @OptIn(InternalCoroutinesApi::class)
        fun <T> dispatchResume(continuation: Continuation<T>, result: Result<T>, onCancellation: ((Throwable) -> Unit)?) {
            // An intercepted continuation's own resumeWith hands it to its dispatcher when dispatch
            // is needed, and otherwise runs it on this thread's event loop. A job that is no
            // longer active turns this resume into a failure carrying its cancellation exception;
            // a successful value is first passed to onCancellation, when one is given.
            val job = continuation.context[Job]
            // A context without a Job always passes the result through unchanged. For example,
            // when the job is cancelled and the result is success(5), onCancellation receives the
            // cause, the continuation resumes with failure(cause), and 5 is dropped.
            if (job != null && !job.isActive) {
                val cause = job.getCancellationException()
                if (result.isSuccess) {
                    onCancellation?.invoke(cause)
                }
                continuation.resumeWith(Result.failure(cause))
            } else {
                continuation.resumeWith(result)
            }
        }

        @JvmStatic
        fun invokeSafely(coroutine: Continuation<*>, receiver: Any?, block: Function2<Any?, Any?, Any?>): Any? {
            // Runs the block at once on this thread with coroutine as its completion. Its result,
            // or COROUTINE_SUSPENDED when it suspended, is returned; a throwable from the block
            // reaches the caller.
            return block.invoke(receiver, coroutine)
        }

        @JvmStatic
        val undefined: SentinelValue
            get() = UNDEFINED

        @JvmStatic
        fun <T> createFlowAdapter(source: MutableStateFlow<T>): StateFlow<T> {
            return source.asStateFlow()
        }

        @JvmStatic
        fun getDefault(): NumberBase {
            // Returns the shared instance, not a new NumberBase.
            return WindUnitConverter.getEmptyState()
        }

        @JvmStatic
        fun createBufferedFlow(block: suspend ProducerScope<Any?>.() -> Unit) =
            channelFlow<Any?>(
                block
            )

        @JvmStatic
        suspend fun collectInto(flow: Flow<Any?>, action: suspend (Any?) -> Unit) {
            flow.collectLatest(action)
        }

        @JvmStatic
        fun toFlow(obj: Flow<Any?>) =
            obj.distinctUntilChanged()

        @JvmStatic
        suspend fun collectWith(collector: FlowCollector<Any?>, channel: ReceiveChannel<Any?>) =
            collector.emitAll(channel)

        @JvmStatic
        fun equalsIgnoreCaseChar(c1: Char, c2: Char, z: Boolean): Boolean {
            if (c1 == c2) {
                return true
            }
            if (!z) {
                return false
            }
            val upperCharLower = Character.toUpperCase(c1)
            val upperCharUpper = Character.toUpperCase(c2)
            return !(upperCharLower != upperCharUpper && Character.toLowerCase(upperCharLower) != Character.toLowerCase(
                upperCharUpper
            ))
        }

        @JvmStatic
        suspend fun getFirstElement(flow: Flow<Any?>): Any? {
            // A collected null is still returned as a real element; an empty flow ends with
            // NoSuchElementException.
            return flow.first()
        }

        @JvmStatic
        fun createFlowFromBlock(block: suspend ProducerScope<Any?>.() -> Unit) =
            callbackFlow<Any?>(
                block
            )

        /**
         * The result is used as the cache source key for alert requests, built from the location
         * id, a dot and a fixed suffix.
         */
        private fun toNwsSource(s: String): String {
            return LogHelper.concat3(s, ".", "nwswa")
        }

        /**
         * Returns an empty string when the key is missing or its value reads as "null". A JSON
         * null and the literal string "null" both read that way. Non-string values are turned into
         * text, so {"a":5} gives "5" for key a.
         */
        private fun getJsonString(object1: JSONObject, s: String): String {
            try {
                val exists = object1.has(s)
                if (exists && !object1.getString(s).equals("null")) {
                    return object1.getString(s)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Only the first feature's properties are parsed, so the list holds at most one alert. An
         * empty features array throws a JSONException, which is caught, and an empty list is
         * returned. null is returned only when the response is null or building or fetching the
         * request throws.
         */
        private fun fetchNwsAlerts(context: Context, location: Location2): ArrayList<ForecastAlert>? {
            var url = "https://api.weather.gov/alerts/active?point=" + location.latitude + "," + location.longitude

            try {
                url = url.replace(" ", "%20")

                val alerts = fetchNwsResponse(context, URL(url), location)
                if (alerts != null) {
                    val forecastAlerts = ArrayList<ForecastAlert>()

                    try {
                        val featuresObject = JSONObject(alerts.toString())
                        val features = featuresObject.getJSONArray("features")
                        val feature = features.getJSONObject(0)
                        val object1 = feature.getJSONObject("properties")
                        val alert = parseAlert(object1)

                        forecastAlerts.add(alert)

                    } catch (e: JSONException) {
                        Timber.e(e)
                    }
                    return forecastAlerts

                } else {
                    return null
                }
            } catch (e: Exception) {
                Timber.e(e)
            }

            return null
        }

        private fun toTcdSource(s: String): String {
            return LogHelper.concat3(s, ".", "tcd")
        }

        /**
         * Drains the whole cached stream into one StringBuilder through a reader using the
         * platform default charset. Only MalformedURLException and IOException are caught here and
         * give null. Other exceptions reach fetchNwsAlerts, whose own catch logs them.
         */
        private fun fetchNwsResponse(context: Context, url: URL, location: Location2): StringBuilder? {
            val response = StringBuilder()

            try {
                val source = toNwsSource(location.locationId)
                val iStream =
                    CachedRequests.openCachedStream(
                        context,
                        url,
                        source,
                        180,
                        100L,
                        "request_weather_cache",
                        "request_weather_server",
                        TextFormat.getProviderName(12).lowercase(Locale.getDefault()),
                        false
                    )

                val isr = InputStreamReader(iStream)
                try {
                    // 36 * 1024 = 36864 chars per read; the size changes only how many reads are
                    // needed, not the collected text.
                    val buffer = CharArray(36 * 1024)
                    var charsRead: Int
                    while (isr.read(buffer).also { charsRead = it } != -1) {
                        response.append(buffer, 0, charsRead)
                    }
                } finally {
                    iStream?.close()
                    isr.close()
                }
            } catch (e: MalformedURLException) {
                Timber.e(e)
                return null
            } catch (e: IOException) {
                Timber.e(e)
                return null
            }

            return response
        }

        /**
         * Same read loop as fetchNwsResponse, but the remote-config value geocoderCacheMinutes is
         * passed where that method passes 180. The cache source key and provider name also differ,
         * and failures are logged with fixed messages through AppLogger2.
         */
        private fun fetchTcdResponse(context: Context, url: URL, location: Location2): StringBuilder? {
            val response = StringBuilder()

            // fetch data from the web request for the remote cache
            try {
                val ttl = RemoteConfigManager.getInstance().geocoderCacheMinutes
                val iStream = CachedRequests.openCachedStream(
                    context,
                    url,
                    toTcdSource(location.locationId),
                    ttl,
                    100L,
                    "request_weather_cache",
                    "request_weather_server",
                    TextFormat.getProviderName(13).lowercase(Locale.getDefault()),
                    false
                )

                val isr = InputStreamReader(iStream)
                try {
                    val buffer = CharArray(36 * 1024)
                    var charsRead: Int
                    while (isr.read(buffer).also { charsRead = it } != -1) {
                        response.append(buffer, 0, charsRead)
                    }
                } finally {
                    // Closing happens in finally, so both the stream and the reader are closed
                    // even when a read throws.
                    iStream.close()
                    isr.close()
                }
                return response

            } catch (e: MalformedURLException) {
                AppLogger2.logAsync(context, "[tcd] Error processing request")
                return null

            } catch (e: IOException) {
                AppLogger2.logAsync(context, "[tcd] Error connecting to server")
                return null
            }
        }

        /**
         * Same mapping as getJsonString: a missing key or a value reading "null" gives an empty
         * string.
         */
        private fun optJsonText(obj: JSONObject, key: String): String {
            try {
                val exists = obj.has(key)
                if (exists && !obj.getString(key).equals("null")) {
                    return obj.getString(key)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * The query uses fixed filter, radius, limit and field parameters; location supplies only
         * the cache source key. Each entry of the response array becomes one ForecastRecord. A
         * JSONException partway through keeps the records already built, while any other exception
         * is logged and gives null.
         */
        private fun fetchTropicalCyclones(context: Context, num: Int, location: Location2): ArrayList<ForecastRecord>? {
            try {
                var url = "https://api.aerisapi.com/tropicalcyclones/?" +
                    "&filter=closest" +
                    "&radius=50000km" +
                    "&limit=8" +
                    "&fields=id,profile,position,track,forecast,breakPointAlerts,errorCone" +
                    "&format=json" +
                    "&client_id=" + RemoteConfigManager.getInstance().getAerisClientId() +
                    "&client_secret=" + RemoteConfigManager.getInstance().getAerisClientSecret()

                url = url.replace(" ", "%20")

                val response = fetchTcdResponse(context, URL(url), location)

                if (response != null) {
                    val forecastStorms = ArrayList<ForecastRecord>()

                    try {
                        val responseObject = JSONObject(response.toString())

                        // parseStormEntry catches its own exceptions, so a bad entry still adds a
                        // partly filled record instead of ending the loop.
                        for (i in 0 until responseObject.getJSONArray("response").length()) {
                            val entry = responseObject.getJSONArray("response").getJSONObject(i)
                            val storm = parseStormEntry(context, entry)

                            forecastStorms.add(storm)
                        }

                    } catch (e: JSONException) {
                        AppLogger2.logAsync(context, e.toString())
                    }
                    return forecastStorms
                } else {
                    return null
                }

            } catch (e: Exception) {
                AppLogger2.logAsync(context, e.message + "\n" + e.stackTrace.contentToString())
            }

            return null
        }

        @JvmStatic
        fun isWhitespaceOrSpace(c1: Char): Boolean {
            return Character.isWhitespace(c1) || Character.isSpaceChar(c1)
        }

        @JvmStatic
        fun iteratorOf(array: Array<Any?>): Iterator<Any?> {
            return ArrayIterator<Any?>(array)
        }
    }
}
