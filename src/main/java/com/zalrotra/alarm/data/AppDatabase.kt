/*
 * Declares a Room database holding alarm entities and hands out one shared instance of it.
 * getDatabase reads the volatile instance first and, only when it is null, locks the companion,
 * checks again and builds the database, storing it with setInstance so later calls reuse it.
 */
package com.zalrotra.alarm.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.weather.AlarmDao
import app.weather.AlarmEntity

@Database(entities = [AlarmEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase: RoomDatabase() {
    abstract fun getAlarmDao(): AlarmDao

    companion object {
        @Volatile private var instance: AppDatabase? = null
        fun getInstance() = instance

        fun setInstance(value: AppDatabase) {
            instance = value
        }

        val provider = AppDatabaseProvider()
    }

    class AppDatabaseProvider {
        fun getDatabase(context: Context): AppDatabase = getInstance() ?: run {
            synchronized(AppDatabase.Companion) {
                // The second null check keeps two callers that both passed the first check from
                // building two databases.
                getInstance() ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java, "database"
                ).build().also { setInstance(it) }
            }
        }

    }
}
