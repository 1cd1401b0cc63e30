package app.weather

import android.net.Uri

/**
 * An alarm as the screens and use cases see it: the ringtone as a Uri and the days as a list of
 * two-letter codes (null for a one-shot alarm).
 */
data class AlarmItem(
    val id: Int,
    val hour: Int,
    val minute: Int,
    val isEnabled: Boolean,
    val vibrate: Boolean,
    val ringtoneUri: Uri?,
    val repeatIntervalMinutes: Int,
    val title: String?,
    val label: String?,
    val days: List<String>?
) {
    /** True when the alarm rings on chosen days of the week, false for a one-shot alarm. */
    val isRepeating: Boolean get() = !days.isNullOrEmpty()
}

fun AlarmEntity.toDomain(): AlarmItem = AlarmItem(
    id = id,
    hour = hour,
    minute = minute,
    isEnabled = isEnabled,
    vibrate = vibrate,
    ringtoneUri = ringtoneUri?.let { Uri.parse(it) },
    repeatIntervalMinutes = repeat,
    title = title,
    label = label,
    days = days?.takeIf { it.isNotEmpty() }?.split(",")
)

fun AlarmItem.toEntity(): AlarmEntity = AlarmEntity(
    id = id,
    hour = hour,
    minute = minute,
    isEnabled = isEnabled,
    vibrate = vibrate,
    ringtoneUri = ringtoneUri?.toString(),
    repeat = repeatIntervalMinutes,
    title = title,
    label = label,
    days = days?.takeIf { it.isNotEmpty() }?.joinToString(",")
)
