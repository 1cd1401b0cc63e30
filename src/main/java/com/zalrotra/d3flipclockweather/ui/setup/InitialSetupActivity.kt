package com.zalrotra.d3flipclockweather.ui.setup

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.weather.InitialSetupFragment
import com.zalrotra.d3flipclockweather.premium.R

class InitialSetupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.initial_setup_activity)
        // Set before any finish, so the result is in place even when finish comes before a pause.
        setResult(Activity.RESULT_OK)
        // After recreation the fragment manager restores the fragment itself. Adding it again
        // would make a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    InitialSetupFragment.newInstance()
                )
                .commitNow()
        }
    }

    override fun onPause() {
        super.onPause()
        // The result is also set on every pause; onCreate has already put it in place.
        setResult(Activity.RESULT_OK)
    }
}
