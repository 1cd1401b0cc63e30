package com.zalrotra.weatherinterface.radar.ui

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
import app.weather.RadarTileCache
import app.weather.RemoteConfigManager
import app.weather.TaskQueue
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
 * The map is a plain stand-in without map tiles; over it lie the radar tiles around the first
 * location, fetched through RadarTileCache from the radar server that remote config names. The up
 * arrow closes the screen.
 */
class RadarActivity : BaseActivity() {

    private val taskQueue = TaskQueue()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.radar_activity)
        getToolbar().setNavigationOnClickListener(ClickHandler(this, 9))
        setNavigationTarget(getString(R.string.radar_title))
        setShowNavigation(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.radar_settings_container, RadarPreferencesFragment())
                .commit()
        }
        loadRadarTiles()
    }

    /** The 3x3 radar tiles at zoom 6 around the first location (none without one), in rows over the map area. */
    private fun loadRadarTiles() {
        val locations = LocationSettings.getInstance(this)
        if (locations.count == 0) return
        val location = locations.getLocation(0)
        val n = 1 shl ZOOM
        val cx = ((location.longitude + 180) / 360 * n).toInt()
        val lat = Math.toRadians(location.latitude)
        val cy = ((1 - ln(tan(lat) + 1 / cos(lat)) / PI) / 2 * n).toInt()
        val app = applicationContext
        taskQueue.submit(object : BackgroundTask() {
            val tiles = arrayOfNulls<Bitmap>(9)

            override fun call(): Any? {
                val config = RemoteConfigManager.getInstance()
                val base = config.newForecaRadarBaseUrl
                RadarTileCache.initCache(app)
                // the latest radar frame; its time keys the cached tiles
                val time = RadarTileCache.fetchRadarJson(app, base + "layers")
                    ?.optJSONArray("layers")?.optJSONObject(0)?.optString("time") ?: return null
                for (i in 0 until 9) {
                    val x = (cx + i % 3 - 1 + n) % n
                    val y = (cy + i / 3 - 1).coerceIn(0, n - 1)
                    val tile = RadarTileCache.getTile(app, URL("${base}tile/$ZOOM/$x/$y.png"),
                        config.radarTileCachingPeriod, RadarTileCache.md5Hex("$ZOOM/$x/$y/$time")) ?: continue
                    tiles[i] = FileInputStream(tile.getFile(0)).use { BitmapFactory.decodeStream(it) }
                }
                return null
            }

            override fun onPostExecute() {
                if (isFinishing) return
                val grid = LinearLayout(this@RadarActivity)
                grid.orientation = LinearLayout.VERTICAL
                findViewById<FrameLayout>(R.id.radar_map)!!.addView(grid, FrameLayout.LayoutParams.MATCH_PARENT,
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
            }
        })
    }

    override fun onDestroy() {
        taskQueue.shutdown()
        super.onDestroy()
    }

    companion object {
        private const val ZOOM = 6
    }
}
