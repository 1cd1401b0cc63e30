package app.weather

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored alarm. [days] holds comma-separated two-letter day codes ("Mo,We"); null or empty
 * means a one-shot alarm. An [id] of 0 marks an alarm not saved yet; inserting lets the database
 * pick the id.
 */
@Entity
data class AlarmEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val hour: Int,
    val minute: Int,
    val isEnabled: Boolean = true,
    val vibrate: Boolean = false,
    val ringtoneUri: String? = null,
    val repeat: Int = 0,
    val title: String? = null,
    val label: String? = null,
    val days: String? = null
)
