/*
 * Data binding adapters that format or hide an hour label, mark day views checked from a list of
 * tags, dim disabled alarms, animate a sound icon while a preview plays, and resolve text from
 * string resource names.
 */
package app.weather

import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.zalrotra.alarm.util.CircleView
import com.zalrotra.d3flipclockweather.premium.R
import com.google.android.material.chip.Chip
import com.google.android.material.textview.MaterialTextView
import java.util.Calendar

object ViewBindingAdapters {

    /**
     * Display a formatted hour in AM/PM
     */
    @BindingAdapter(value = ["hour", "isDisplay24HourTime"], requireAll = true)
    @JvmStatic
    fun bindHour(view: MaterialTextView, hour: Int, is24Hours: Boolean) {
        // Text is set only in the 12-hour branch; in 24-hour mode the label is just hidden.
        // Setting HOUR_OF_DAY keeps the current minutes, so hour 14 under an AM/PM pattern shows a
        // PM time.
        view.visibility = if (is24Hours) {
            View.GONE
        } else {
            val currentCalendar = Calendar.getInstance()
            currentCalendar.set(Calendar.HOUR_OF_DAY, hour)

            val alarmAmPmFormat = AlarmViewModel.getAmPmFormat()
            view.text = alarmAmPmFormat.format(currentCalendar.timeInMillis)
            View.VISIBLE
        }

    }

    @BindingAdapter(value = ["checkedDay"], requireAll = true)
    @JvmStatic
    fun CircleView.bindCheckedDay(checkedDays: List<String>?) {
        // The view's tag must be a String naming its day, and a null list leaves the day
        // unchecked. Checked days get the text color on primary, unchecked ones textInversed on
        // primaryDisabled, for fill, stroke and background alike.
        val checked = if (checkedDays != null) {
            checkedDays.contains(this.tag as String)
        } else {
            false
        }

        if (checked) {
            this.setTextColor(SystemHelper.getColorById(R.color.text, this.context))
            val color = SystemHelper.getColorById(R.color.primary, this.context)
            this.setFillColor(color)
            this.setStrokeColor(color)
            this.setBackgroundColor(color)
        } else if (!checked) {
            this.setTextColor(SystemHelper.getColorById(R.color.textInversed, this.context))
            val color = SystemHelper.getColorById(R.color.primaryDisabled, this.context)
            this.setFillColor(color)
            this.setStrokeColor(color)
            this.setBackgroundColor(color)
        }


    }

    /**
     * Shares the checkedDay attribute with the CircleView adapter; data binding picks the adapter
     * by view type, and here the same tag test sets isChecked.
     */
    @BindingAdapter(value = ["checkedDay"], requireAll = true)
    @JvmStatic
    fun Chip.bindChipCheckedDay(checkedDays: List<String>?) {
        this.isChecked = if (checkedDays != null) {
            checkedDays.contains(this.tag as String)
        } else {
            false
        }
    }

    @BindingAdapter(value = ["isAlarmEnabled"], requireAll = true)
    @JvmStatic
    fun View.bindAlarmEnabled(isAlarmEnabled: Boolean) {
        // Disabled alarms are drawn at half opacity.
        this.alpha = if (isAlarmEnabled) 1.0f else 0.5f
    }

    @BindingAdapter(value = ["isSelected", "previewPlayerState"], requireAll = true)
    @JvmStatic
    fun bindSoundIconAnimation(
        imgSoundIcon: ImageView,
        isSelected: Boolean,
        previewPlayerState: Boolean?
    ) {
        // Animation callbacks need API 23; older devices and other drawable types are left
        // untouched. The icon plays only when it is selected and previewPlayerState is true. A
        // null state counts as not playing: the icon is hidden, its callbacks are dropped and the
        // drawable is reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val drawable = imgSoundIcon.drawable
            if (drawable is AnimatedVectorDrawable) {
                if (previewPlayerState == true && isSelected == true) {
                    drawable.registerAnimationCallback(object : Animatable2.AnimationCallback() {
                        override fun onAnimationEnd(
                            endedDrawable: Drawable?
                        ) {
                            imgSoundIcon?.post(DrawableRunnable(drawable, 2))
                            imgSoundIcon.visibility = View.VISIBLE
                        }
                    })
                    imgSoundIcon.visibility = View.VISIBLE
                    drawable.start()
                } else {
                    imgSoundIcon.visibility = View.GONE
                    drawable.clearAnimationCallbacks()
                    drawable.reset()
                }
            }
        }
    }

    @BindingAdapter(value = ["titleFromKey"], requireAll = true)
    @JvmStatic
    fun MaterialTextView.bindTitleFromKey(key: String?) {
        this.text = try {
            // getIdentifier returns 0 for an unknown name, and looking that up throws, so the raw
            // key is shown instead. For example, key x shows string resource x if it exists, and
            // otherwise the text x.
            this.context.getString(this.context.resources.getIdentifier(key, "string", this.context.packageName))
        } catch (e: Throwable) {
            key
        }
    }
}
