/*
 * Shows a prompt that offers either watching an ad to try a premium feature or opening the
 * subscription screen. onCreate records the caller's source_action, sets a canceled result in
 * advance and wires the three buttons. It also tints the layout from six remote colors held by
 * TryPremiumActivityViewModel and picks the watch-ad label from the trial_type extra.
 * openSubscriptionScreen passes source_action on to one of two subscription activities, chosen by
 * a remote flag, and then closes this one.
 */
package com.zalrotra.weatherinterface.trypremiumdialog

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import app.ActivityTryPremiumBinding
import app.weather.AdContainer
import app.weather.BaseActivity
import app.weather.AdManager
import app.weather.AppLogger2
import app.weather.CancelClickListener
import app.weather.ClickHandler
import app.weather.NavigationClickListener
import app.weather.RemoteConfigManager
import app.weather.WindUnitConverter
import com.zalrotra.d3flipclockweather.premium.R
import com.zalrotra.weatherinterface.purchases.premium_v1.PremiumSubscriptionActivity
import com.zalrotra.weatherinterface.purchases.premium_v2.PremiumSubscriptionTableActivity
import java.lang.ref.WeakReference
import timber.log.Timber

class TryPremiumActivity : BaseActivity() {

    private val viewModelLazy =
        ViewModelLazy<TryPremiumActivityViewModel>(
            viewModelClass = TryPremiumActivityViewModel::class,
            storeProducer = { viewModelStore },
            factoryProducer = { defaultViewModelProviderFactory },
            extrasProducer = { defaultViewModelCreationExtras }
        )
    private lateinit var binding: ActivityTryPremiumBinding

    /**
     * Stays empty until onCreate reads the extra. After that it holds the caller's value, or
     * "unknown" when the extra is absent.
     */
    private var sourceAction = ""

    fun openSubscriptionScreen() {
        // makes sure the view model is created
        viewModelLazy.value
        // A flag of 0 opens PremiumSubscriptionActivity. Any other value, such as 1 or -1, opens
        // PremiumSubscriptionTableActivity.
        val intent = if (RemoteConfigManager.getInstance().premiumSubscriptionActivityFlag == 0) {
            Intent(this, PremiumSubscriptionActivity::class.java)
        } else {
            Intent(this, PremiumSubscriptionTableActivity::class.java)
        }
        intent.putExtra("source_action", sourceAction)
        startActivity(intent)
        // Finishing removes this prompt from the back stack, so leaving the subscription screen
        // does not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("[mfc] initializing view model")
        // Set first, so leaving by any path without a later setResult reports RESULT_CANCELED
        // along with the incoming intent.
        setResult(defaultResultCode, intent)
        try {
            sourceAction = intent.getStringExtra("source_action") ?: "unknown"
        } catch (e: Exception) {
            e.printStackTrace()
        }

        binding = ActivityTryPremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AdContainer.Builder(
            this
        ).also { it.setActivity(WeakReference(this)) }.build()

        AdManager.getInstance()
        WindUnitConverter()

        binding.closeButton.setOnClickListener(CancelClickListener(this, 13))

        binding.watchAdButton.setOnClickListener(ClickHandler(this, 11))

        binding.premiumButton.setOnClickListener(NavigationClickListener(this, 11))

        // A missing trial_type and a null trial_type both end up as "once".
        var trialType: String? = "once"
        if (intent.hasExtra("trial_type")) {
            trialType = intent.getStringExtra("trial_type")
        }
        if (trialType == null) {
            trialType = "once"
        }

        // apply the configured colors
        try {
            // hasValidColors guarantees exactly six entries, so indices 0 to 5 are in range. Index
            // 0 tints the background and 1 colors both texts. Indices 2 and 3 are the watch-ad
            // button's fill and text, and 4 and 5 are the premium button's fill and text. An
            // exception is logged and stops any further colors from being applied.
            if (viewModelLazy.value.hasValidColors()) {
                val colors = viewModelLazy.value.getColors()
                if (colors != null) {
                    binding.backgroundLayout.background.colorFilter =
                        PorterDuffColorFilter(colors[0], PorterDuff.Mode.SRC_ATOP)
                    binding.titleText.setTextColor(colors[1])
                    binding.messageText.setTextColor(colors[1])

                    binding.watchAdButton.setBackgroundColor(colors[2])
                    binding.watchAdButton.setTextColor(colors[3])

                    binding.premiumButton.setBackgroundColor(colors[4])
                    binding.premiumButton.setTextColor(colors[5])
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        val r = binding.watchAdButton.resources
        // For "hours", the remote hour count is both the plural quantity and the format argument,
        // so 1 picks the singular form and 3 the plural form showing 3. Any value other than
        // "once" or "hours" falls back to the days message.
        val message = if (trialType == "once") {
            r.getString(R.string.watch_ad_to_try)
        } else if (trialType == "hours") {
            val count = RemoteConfigManager.getInstance().aniBgTrialPeriodHours
            r.getQuantityString(R.plurals.trial_hours, count, count)
        } else {
            r.getString(R.string.watch_ad_to_unlock_days)
        }
        binding.watchAdButton.text = message
    }

    companion object {
        /**
         * Result code that onCreate sets before any other outcome; it equals
         * Activity.RESULT_CANCELED.
         */
        const val defaultResultCode = Activity.RESULT_CANCELED
    }
}
