/*
 * Screen for managing saved locations: it hosts a location-list fragment, offers add, edit and
 * done toolbar actions, and returns the position of a tapped row to its caller. Adding opens one
 * of two add-location screens through an activity-result launcher, and a returned paid-location
 * code opens the purchase flow. Toggling edit mode swaps in a fragment carrying an edit_mode
 * argument and invalidates the menu, so the buttons are rebuilt from editMode and the location
 * count.
 */
package com.zalrotra.d3flipclockweather.managelocations

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.zalrotra.d3flipclockweather.premium.R
import com.zalrotra.weatherinterface.AddLocationActivity
import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity
import java.lang.ref.WeakReference
import app.weather.AdContainer
import app.weather.AdLoader
import app.weather.AdManager
import app.weather.Analytics
import app.weather.BaseActivity
import app.weather.ClickHandler
import app.weather.AppLogger2
import app.weather.LocationRowHolders
import app.weather.LocationRowItem
import app.weather.LocationSettings
import app.weather.ManageLocationsFragment
import app.weather.RemoteConfigManager

class ManageLocationsActivity : BaseActivity(), LocationRowHolders.LocationItemClickListener {

    /**
     * Read by onCreateOptionsMenu to choose between the edit and done buttons; false until the
     * edit button is pressed.
     */
    private var editMode = false

    // add a location
    private val addMenuId = 0x65
    /**
     * These ids and addMenuId are matched in onOptionsItemSelected, so the three must stay
     * distinct.
     */
    private val editMenuId = 0x66
    private val doneMenuId = 0x67
    /**
     * Registered in onCreate and null before that, which the safe calls in onOptionsItemSelected
     * tolerate.
     */
    private var addLocationLauncher: ActivityResultLauncher<Intent>? = null

    private fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        val bundle = Bundle().also {
            it.putInt("edit_mode", if (this.editMode) 1 else 0)
        }
        val fragment = ManageLocationsFragment()
        fragment.arguments = bundle
        // A fresh fragment replaces the old one so that the new edit_mode argument is seen, 1 for
        // on and 0 for off.
        supportFragmentManager.beginTransaction().replace(androidx.transition.R.id.content, fragment).commit()

        // Makes onCreateOptionsMenu run again so the edit button swaps for done, or back.
        invalidateOptionsMenu()
    }

    /**
     * [Section: Activity result dispatchers]
     */

    private fun processActivityResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // A missing extra yields UNSET, which is 0, so a result without result_code still
            // passes the next check; missing data gives null, which does not.
            val mode = result.data?.getIntExtra("result_code", UNSET)
            if (mode == 0) {
                val locationCode = result.data?.getStringExtra("location_code")
                // Only this location code opens the purchase screen, through an implicit action;
                // any other result is ignored.
                if (locationCode == "location_should_be_paid") {
                    val intent = Intent(
                        "com.zalrotra.d3flipclockweather.START_PURCHASE_ACTIVITY"
                    )
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * [Section: User actions]
     */

    override fun onLocationItemClick(position: Int, location: LocationRowItem?) {
        AppLogger2.logAsync(this, "[mloc] location clicked is : " + location?.name + ", i=" + position)
        val intent: Intent = intent
        // The row position becomes the data URI, e.g. position 3 gives the URI "3", for the caller
        // to read.
        intent.data = Uri.parse(position.toString())
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * [Section: Lifecycle methods]
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manage_locations_layout)

        // custom result callback
        addLocationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            processActivityResult(it)
        }

        // toolbar
        setSupportActionBar(getToolbar())
        setShowNavigation(true)
        setNavigationTarget(resources.getString(R.string.menu_manageLocations))
        getToolbar().setNavigationOnClickListener(ClickHandler(this, 2))

        // Sets OK with the starting intent up front, so leaving by back or navigation still
        // reports OK, only without a row position set here.
        setResult(RESULT_OK, intent)

        AdManager.getInstance()
        // Loads the banner ad into adLayout, with the container holding the activity only weakly.
        AdLoader.load(
            AdContainer.Builder(this)
                .setActivity(WeakReference(this))
                .setContainerId(R.id.adLayout)
                .setAdUnitId("BANNER_GENERAL")
                .build()
        )

        Analytics.getInstance(this).logEvent(this, "pv_set_wx_layout")

        if (supportActionBar != null) {
            supportActionBar!!.title = resources.getString(R.string.menu_manageLocations)
            supportActionBar!!.setHomeButtonEnabled(true)
        }

        // This first fragment gets no arguments, so it receives no edit_mode value.
        supportFragmentManager.beginTransaction().replace(androidx.transition.R.id.content, ManageLocationsFragment()).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val x: Int
        var menuItem: MenuItem
        var drawable: Drawable
        var drawableWrap: Drawable

        // Cleared first because this runs again after every invalidateOptionsMenu call.
        menu.clear()
        x = 0

        menuItem = menu.add(x, addMenuId, x, resources.getString(R.string.addNewLocation))
        menuItem.setIcon(R.drawable.ic_add_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        val locationSettings = LocationSettings.getInstance(this)
        // Edit and done appear only with at least two saved locations; with one, only the add
        // button shows.
        if (locationSettings.count > 1) {
            if (!editMode) {
                menuItem = menu.add(x, editMenuId, x, resources.getString(R.string.edit_location))

                drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_edit_black_24dp, null)!!
                drawableWrap = DrawableCompat.wrap(drawable)
                // mutate gives this drawable its own state so the white tint does not reach other
                // uses of the same resource.
                drawable.mutate()
                DrawableCompat.setTint(drawableWrap, Color.WHITE)
                menuItem.setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            } else {
                menuItem = menu.add(x, doneMenuId, x, resources.getString(R.string.btnOk))

                drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_done_24px, null)!!
                drawableWrap = DrawableCompat.wrap(drawable)
                drawable.mutate()
                DrawableCompat.setTint(drawableWrap, Color.WHITE)
                menuItem.setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            }
        }
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        setSupportActionBar(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        if (itemId == addMenuId) {
            val lSettings = LocationSettings.getInstance(applicationContext)
            // Ten is the cap: at a count of 10 or more a toast is shown and nothing is launched.
            if (lSettings.count >= 10) {
                AppLogger2.showToast(
                    applicationContext, resources
                        .getString(R.string.msg_cannot_add_more_locations)
                )
            } else {
                // Remote config picks the autocomplete or the plain add screen; both get the same
                // extras and return through processActivityResult.
                if (RemoteConfigManager.getInstance().isUseLocationAutocomplete()) {
                    val i = Intent(baseContext, AddLocationAutocompleteActivity::class.java)
                    i.putExtra("p_add_to_ml", "1")
                    i.putExtra("result_code", UNSET)
                    addLocationLauncher?.launch(i)
                } else {
                    val i = Intent(baseContext, AddLocationActivity::class.java)
                    i.putExtra("p_add_to_ml", "1")
                    i.putExtra("result_code", UNSET)
                    addLocationLauncher?.launch(i)
                }
            }
        } else if (itemId == editMenuId) {
            setEditMode(true)
        } else if (itemId == doneMenuId) {
            setEditMode(false)
        }

        // Every item, handled here or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Default for result_code; because it is 0, it also matches the mode processActivityResult
         * acts on.
         */
        const val UNSET = 0
    }

}
