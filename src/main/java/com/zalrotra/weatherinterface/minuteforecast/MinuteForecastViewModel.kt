/*
 * Loads the minute forecast for a location and drives a timer that walks an index through its
 * items. configure publishes Loading into forecastLiveData, followed by the use case's result or
 * null. startAnimation launches a coroutine that collects animationTimer and writes each index to
 * indexLiveData, and pauseAnimation cancels it. currentIndex is the cursor shared by the timer,
 * setPosition and pauseAnimation, while positionData is the index observers see; selectedItem and
 * isRaining read the item at that shown index.
 */
package com.zalrotra.weatherinterface.minuteforecast

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.weather.CombinedLiveData
import timber.log.Timber
import app.weather.ForecastRequest
import app.weather.MinuteForecastItem
import app.weather.Resource2
import app.weather.SuspendUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.util.Calendar

class MinuteForecastViewModel(
    private val repository: SuspendUseCase<ForecastRequest, List<MinuteForecastItem>>,
    private val savedStateHandle: SavedStateHandle
): ViewModel(), LifecycleObserver {

    /**
     * The coroutine collecting animationTimer. It stays null until the first start and is
     * cancelled, not cleared, on pause.
     */
    private var timerJob: Job? = null

    /**
     * Starts as the current time and becomes the first item's timestamp once a non-empty list
     * loads.
     */
    var timestamp = Calendar.getInstance().timeInMillis

    private var currentIndex = 0
    /**
     * Milliseconds between steps, as passed to delay.
     */
    private val refreshInterval = 1800L

    private val positionData = MutableLiveData<Int?>()

    var width = 480
    var height = 640

    private val runningData = MutableLiveData<Boolean>()
    val runningLiveData: MutableLiveData<Boolean>
        get() = runningData

    fun isRaining(): Boolean {
        val items = forecastLiveData.value?.data
        val position = indexLiveData.value
        val currentItem = position?.let { items?.get(it) }
        return currentItem?.isRaining == true
    }

    val indexLiveData: MutableLiveData<Int?>
        get() = positionData

    private val forecastData =
        MutableLiveData<Resource2<List<MinuteForecastItem>>?>()

    val forecastLiveData: MutableLiveData<Resource2<List<MinuteForecastItem>>?>
        get() = forecastData

    val selectedItem =
        CombinedLiveData(positionData, forecastData) { index, res ->
            if (index != null && res != null) {
                val list = res.data
                list?.get(index)?.conditionId
            } else {
                // When the index or the forecast is missing, the condition comes from a
                // "conditionId" entry in saved state.
                savedStateHandle.get<Int>("conditionId")
            }
        }

    init {
        Timber.e("[mfc] [vm] init")
    }

    override fun onCleared() {
        super.onCleared()
        Timber.e("[mfc] [vm] onCleared")
    }

    fun configure(
        index: Int
    ) {
        viewModelScope.launch {
            positionData.value = 0

            Timber.e("[mfc] [vm] init - loading data")
            forecastData.value = Resource2.Loading

            Timber.e("[mfc] [vm] calling usecase")
            // A failed load leaves null, which the screen shows as the error state.
            val data = runCatching { repository(ForecastRequest(index, false)) }.getOrNull()

            forecastData.value = data
            val res = forecastLiveData.value?.data
            // An empty or failed result keeps the previous timestamp.
            if (!res.isNullOrEmpty()) {
                timestamp = res[0].timestamp
            }
        }
    }

    fun pauseAnimation() {
        Timber.e("[mfc] [vm] [anim] pause")

        Timber.e("[mfc] [timer] cancel timer")
        val wasRunning = timerJob?.isActive == true
        if (wasRunning) {
            timerJob!!.cancel()
        }

        runningData.value = false

        // currentIndex is one ahead of the displayed item while the timer waits,
        // so step it back
        val data = forecastLiveData.value?.data

        // Only a pause that stops a live timer moves the cursor. Example with 3 items: after
        // emitting 2, the loop wraps currentIndex to 0, so pause sets it back to 2, the item on
        // screen.
        if (wasRunning && currentIndex == 0) {
            currentIndex = if (data != null) data.size - 1 else 0
        } else if (wasRunning) {
            currentIndex--
        }
    }

    fun setPosition(pos: Int) {
        positionData.value = pos
        currentIndex = pos
    }

    private fun animationTimer(): Flow<Int> {
        return flow {

            // Each pass advances the cursor first and emits after the delay, so the first value
            // arrives one interval after start, and a resume continues with the item after the
            // paused one. With 3 items starting from index 0, it emits 1, 2, 0, 1 and so on.
            // Cancelling timerJob ends the loop at delay.
            while (true) {
                val data = forecastLiveData.value?.data

                if (data != null && currentIndex == data.size - 1) {
                    currentIndex = 0
                } else {
                    currentIndex++
                }

                delay(refreshInterval)
                emit(currentIndex)
            }
        }
    }

    fun startAnimation() {
        Timber.e("[mfc] [vm] [anim] start")
        // The running check stops a second timer from being launched, since two collectors would
        // both advance currentIndex.
        if (runningData.value != true) {
            runningData.value = true
            Timber.e("[mfc] [timer] start timer")
            timerJob = viewModelScope.launch {
                animationTimer().collect { positionData.value = it }
            }
        }
    }
}
