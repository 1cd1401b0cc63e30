/*
 * Holds a uri and a title; its hash multiplies the title's hash by 31, then adds the uri's.
 */
package app.weather

import android.net.Uri

data class DisplayItem(val uri: Uri, val title: String) {
    override fun hashCode(): Int = title.hashCode() * 31 + uri.hashCode()

    override fun toString(): String = "AlarmRingtone(title=$title, uri=$uri)"
}
