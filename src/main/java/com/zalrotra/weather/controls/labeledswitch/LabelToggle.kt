package com.zalrotra.weather.controls.labeledswitch

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * An on/off switch with its label, set with setOn and reporting each change to one listener.
 */
class LabelToggle(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {

    fun setOn(on: Boolean) {
        isChecked = on
    }

    fun setListener(listener: (Boolean) -> Unit) {
        setOnCheckedChangeListener { _, isChecked -> listener(isChecked) }
    }
}
