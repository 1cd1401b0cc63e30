package com.zalrotra.weatherinterface.radar.ui

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.weather.BackgroundTask
import app.weather.BaseActivity
import app.weather.ClickHandler
import app.weather.LocationSettings
import app.weather.PreferenceStore
import app.weather.RadarTileCache
import app.weather.RemoteConfigManager
import app.weather.TaskQueue
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.zalrotra.d3flipclockweather.premium.R
import com.zalrotra.weatherinterface.radar.preference.RadarPreferencesFragment
import java.io.FileInputStream
import java.net.URL
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.tan

/**
 * The radar screen: the map area and, below it, the radar settings (opacity, layer, map style).
 * The map (in the style that the settings name) carries the radar tiles of the chosen layer
 * around the first location, fetched through RadarTileCache from the radar server that remote
 * config names, at the chosen opacity; a changed setting shows at once. The up arrow closes the
 * screen.
 */
class RadarActivity : BaseActivity() {

    private val taskQueue = TaskQueue()
    private var map: GoogleMap? = null
    private var grid: LinearLayout? = null
    private val settingsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_radar_layer_type") loadRadarTiles() else applyRadarSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.radar_activity)
        getToolbar().setNavigationOnClickListener(ClickHandler(this, 9))
        setNavigationTarget(getString(R.string.radar_title))
        setShowNavigation(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.radar_settings_container, RadarPreferencesFragment())
                .add(R.id.radar_map, SupportMapFragment())
                .commitNow()
        }
        (supportFragmentManager.findFragmentById(R.id.radar_map) as SupportMapFragment).getMapAsync {
            map = it
            applyRadarSettings()
        }
        getSharedPreferences(PreferenceStore.PREFS_NAME, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(settingsListener)
        loadRadarTiles()
    }

    /** The map's style and the tiles' opacity, as the radar settings give them. */
    private fun applyRadarSettings() {
        map?.mapType = PreferenceStore.getInstance().getString(this, "key_radar_map_style", "1").toInt()
        grid?.alpha = PreferenceStore.getInstance().getInt(this, 70, "key_radar_opacity") / 100f
    }

    /** The chosen layer's 3x3 radar tiles at zoom 6 around the first location (none without one), in rows over the map. */
    private fun loadRadarTiles() {
        val locations = LocationSettings.getInstance(this)
        if (locations.count == 0) return
        val location = locations.getLocation(0)
        val n = 1 shl ZOOM
        val cx = ((location.longitude + 180) / 360 * n).toInt()
        val lat = Math.toRadians(location.latitude)
        val cy = ((1 - ln(tan(lat) + 1 / cos(lat)) / PI) / 2 * n).toInt()
        val app = applicationContext
        val layer = PreferenceStore.getInstance().getString(this, "key_radar_layer_type", "24")
        taskQueue.submit(object : BackgroundTask() {
            val tiles = arrayOfNulls<Bitmap>(9)

            override fun call(): Any? {
                val config = RemoteConfigManager.getInstance()
                val base = config.newForecaRadarBaseUrl
                RadarTileCache.initCache(app)
                // the chosen layer's latest radar frame; its time keys the cached tiles
                val layers = RadarTileCache.fetchRadarJson(app, base + "layers")?.optJSONArray("layers") ?: return null
                val time = (0 until layers.length()).map { layers.getJSONObject(it) }
                    .firstOrNull { it.optString("id") == layer }?.optString("time") ?: return null
                for (i in 0 until 9) {
                    val x = (cx + i % 3 - 1 + n) % n
                    val y = (cy + i / 3 - 1).coerceIn(0, n - 1)
                    val tile = RadarTileCache.getTile(app, URL("${base}tile/$layer/$ZOOM/$x/$y.png"),
                        config.radarTileCachingPeriod, RadarTileCache.md5Hex("$layer/$ZOOM/$x/$y/$time")) ?: continue
                    tiles[i] = FileInputStream(tile.getFile(0)).use { BitmapFactory.decodeStream(it) }
                }
                return null
            }

            override fun onPostExecute() {
                if (isFinishing) return
                val mapArea = findViewById<FrameLayout>(R.id.radar_map)!!
                mapArea.removeView(grid) // the tiles of the layer shown before
                val grid = LinearLayout(this@RadarActivity)
                this@RadarActivity.grid = grid
                grid.orientation = LinearLayout.VERTICAL
                mapArea.addView(grid, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
                for (row in 0 until 3) {
                    val rowLayout = LinearLayout(this@RadarActivity)
                    for (col in 0 until 3) {
                        val image = ImageView(this@RadarActivity)
                        image.scaleType = ImageView.ScaleType.FIT_XY
                        image.setImageBitmap(tiles[row * 3 + col])
                        rowLayout.addView(image, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
                    }
                    grid.addView(rowLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
                }
                applyRadarSettings()
            }
        })
    }

    override fun onDestroy() {
        getSharedPreferences(PreferenceStore.PREFS_NAME, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(settingsListener)
        taskQueue.shutdown()
        super.onDestroy()
    }

    companion object {
        private const val ZOOM = 6
    }
}
