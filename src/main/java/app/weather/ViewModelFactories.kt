package app.weather

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.zalrotra.weatherinterface.minuteforecast.MinuteForecastViewModel

/**
 * The activities' view model factory: builds the view models that take constructor arguments and
 * leaves every other class to the activity's default factory.
 */
object ViewModelFactories {

    @JvmStatic
    fun create(activity: Activity, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory {
        val context = activity.applicationContext
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                if (modelClass == MinuteForecastViewModel::class.java) {
                    MinuteForecastViewModel(MinuteForecastUseCase(context), extras.createSavedStateHandle()) as T
                } else {
                    delegate.create(modelClass, extras)
                }
        }
    }
}
