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
        // The result is set on every pause, so it is already in place when the activity finishes.
        setResult(Activity.RESULT_OK)
    }
}
