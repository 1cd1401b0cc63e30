/*
 * Suspending storage access for AlarmEntity items: a Flow of the list, plus load, save, position
 * lookup and removal.
 */
package app.weather

import kotlinx.coroutines.flow.Flow

interface AlarmDataSource {
    fun observeItems(): Flow<List<AlarmEntity>>
    suspend fun loadItem(id: Int): AlarmEntity?

    suspend fun saveItem(item: AlarmEntity)

    suspend fun findIndex(item: AlarmEntity): Int

    suspend fun removeItem(id: Int)
}
