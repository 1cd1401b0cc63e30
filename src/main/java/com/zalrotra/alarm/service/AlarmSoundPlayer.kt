/*
 * Defines the playback contract passed to the alarm use cases and hands out one shared
 * SoundPlayerImpl. getPlayer checks the volatile field, then locks the provider and checks again,
 * so concurrent first calls build a single player from the first caller's context.
 */
package com.zalrotra.alarm.service

import android.content.Context
import android.net.Uri
import app.weather.SoundPlayerImpl
import kotlinx.coroutines.flow.Flow

interface AlarmSoundPlayer {
    fun play(uri: Uri?)
    fun isPlaying(): Flow<Boolean>
    fun stop()

    companion object {
        val provider = AlarmSoundPlayerProvider.shared
    }

    class AlarmSoundPlayerProvider private constructor() {
        companion object { val shared = AlarmSoundPlayerProvider() }

        @Volatile
        private var playerInstance: SoundPlayerImpl? = null

        fun getPlayer(context: Context): AlarmSoundPlayer =
            playerInstance ?: run {
                synchronized(this) {
                    playerInstance ?: SoundPlayerImpl(context).also { playerInstance = it }
                }
            }
    }
}
