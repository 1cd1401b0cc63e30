package app.weather

/**
 * Loads one stored alarm: Success with the alarm, or Empty when no alarm has that id.
 */
class LoadAlarmUseCase(private val repository: AlarmDataSource) {

    suspend fun execute(id: Int): Resource2<AlarmItem> {
        val entity = runCatching { repository.loadItem(id) }.getOrNull()
        return if (entity == null) Resource2.Empty else Resource2.Success(entity.toDomain())
    }
}
