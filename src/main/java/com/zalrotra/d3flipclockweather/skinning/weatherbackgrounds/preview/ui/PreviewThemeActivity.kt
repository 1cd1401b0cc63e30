/*
 * Shows a preview screen for a premium weather animation, with the title from intent extras,
 * colors from remote config and a reward button labeled with the trial length in hours. onCreate
 * sets the rewardedAd field before it attaches the reward button's listener. That listener passes
 * the activity and the tapped view to showRewardedAd, which asks RewardedAdUseCase for a result
 * inside the activity's lifecycle scope. It then either checks rewardedAd or shows an information
 * dialog about the reward limit.
 */
package com.zalrotra.d3flipclockweather.skinning.weatherbackgrounds.preview.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.weather.ActivityPreviewThemeBinding
import app.weather.AdContainer
import app.weather.AdManager
import app.weather.Analytics
import app.weather.CancelClickListener
import app.weather.ClickHandler
import timber.log.Timber
import app.weather.RemoteConfigManager
import app.weather.RewardedAdUseCase
import app.weather.WindUnitConverter
import app.weather.isGranted
import com.zalrotra.d3flipclockweather.premium.R
import java.lang.ref.WeakReference

class PreviewThemeActivity : AppCompatActivity() {

    companion object {
        const val defaultCode = 0
        private fun showRewardedAd(
            activity: PreviewThemeActivity,
            view: View,
        ) {
            // The block waits until the lifecycle is at least CREATED and is cancelled with the
            // activity's lifecycle scope, so the suspending use case call does not outlive the
            // screen.
            activity.lifecycleScope.launchWhenCreated {
                val rewardedAdUseCase = RewardedAdUseCase(activity)
                val adResponse = rewardedAdUseCase(Unit)
                // Comparing with true sends a null isGranted, as well as false, to the limit
                // dialog branch.
                if (adResponse.isGranted == true) {
                    // rewardedAd is assigned in onCreate before the reward button gets its
                    // listener; the toast covers the case where it is still null.
                    if (activity.rewardedAd == null) {
                        Toast.makeText(
                            view.context,
                            R.string.msg_no_ads_found,
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else {
                        // only asserts that the rewarded ad is present
                        activity.rewardedAd!!
                    }
                } else {
                    val alertMessage = activity.getString(R.string.preview_btn_reward_limit_msg)

                    try {
                        val builder = AlertDialog.Builder(
                            activity,
                            android.R.style.Theme_Material_Light_Dialog_Alert,
                        )
                        // Showing a dialog on a finishing activity can throw, so no dialog is
                        // shown then; the catch only prints any other exception from building or
                        // showing it.
                        if (!activity.isFinishing) {
                            builder.setTitle(R.string.msg_information)
                                .setMessage(alertMessage)
                                .setPositiveButton(
                                    activity.getString(R.string.btnOk)
                                ) { dialog: DialogInterface?, which: Int ->
                                    dialog?.dismiss()
                                }
                                .show()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private lateinit var binding: ActivityPreviewThemeBinding
    private var rewardedAd: WindUnitConverter? = null
    private var themeUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreviewThemeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // retrieve data from intent
        themeUrl = intent.getStringExtra("themeUrl")
        val packageName = intent.getStringExtra("themePackageName")

        // set title
        binding.titleText.text = intent.getStringExtra("themeTitle")

        binding.cancelButton.setOnClickListener(CancelClickListener(this))
        binding.applyButton.setOnClickListener(ClickHandler(this, 4))
        Analytics.getInstance(this)
            .logEvent(this, "ca_app_engagement", "premium_animation_demo", "weather animation demo")

        // sets colors
        val colors = RemoteConfigManager.getInstance().premiumTrialColors
        // Colors apply only when remote config gives exactly six, in this order: background, title
        // text, reward button background and text, then apply button background and text. Null or
        // any other count keeps the layout's own colors.
        if (colors != null && colors.size == 6) {
            binding.previewContainer.setBackgroundColor(colors[0])
            binding.titleText.setTextColor(colors[1])
            binding.rewardButton.setBackgroundColor(colors[2])
            binding.rewardButton.setTextColor(colors[3])
            binding.applyButton.setBackgroundColor(colors[4])
            binding.applyButton.setTextColor(colors[5])
        }

        // load rewarded ad
        var debugMsg = "[pta] loading rewarded..."
        Timber.e(debugMsg)
        AdContainer.Builder(this).apply {
            // The container holds the activity only weakly, so it does not keep a destroyed screen
            // in memory.
            setActivity(WeakReference(this@PreviewThemeActivity))
            build()
        }
        AdManager.getInstance()
        rewardedAd = WindUnitConverter()
        binding.rewardButton.setOnClickListener { view ->
            showRewardedAd(this, view)
        }
        binding.rewardButton.apply {
            // hours is passed twice, once to pick the plural form and once as the format argument,
            // so 1 selects the singular text and 24 the plural one.
            val hours: Int = RemoteConfigManager.getInstance().getAniBgTrialPeriodHours()
            text = resources.getQuantityString(
                R.plurals.trial_hours,
                hours,
                hours,
            )
        }
        // The listener receives this activity and runs on every global layout pass of the preview
        // content, not only the first.
        binding.previewContent.viewTreeObserver.addOnGlobalLayoutListener(
            ThemeLayoutListener(this),
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
