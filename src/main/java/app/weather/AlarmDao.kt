package app.weather

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AlarmDao : EntityDao<AlarmEntity> {

    /** Emits the whole table again after every change. */
    @Query("SELECT * FROM AlarmEntity")
    fun getAll(): Flow<List<AlarmEntity>>

    @Query("SELECT * FROM AlarmEntity")
    suspend fun getAllAlarms(): List<AlarmEntity>

    @Query("SELECT * FROM AlarmEntity WHERE id = :id")
    suspend fun getSingle(id: Int): AlarmEntity?

    /**
     * Another alarm set for the same time, leaving out the alarm with [id] (0 matches none).
     */
    @Query("SELECT * FROM AlarmEntity WHERE hour = :hour AND minute = :minute AND id != :id LIMIT 1")
    suspend fun getSingleByTime(hour: Int, minute: Int, id: Int): AlarmEntity?
}
