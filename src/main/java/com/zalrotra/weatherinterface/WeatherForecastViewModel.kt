/*
 * Holds a LocationDetector and a LiveData of Location for observers, and reports the install
 * referrer at most once per install. reportInstallReferrer checks the "install_reported" flag,
 * builds a client and connects, and InstallReferrerListener sets the flag and closes the
 * connection when setup succeeds.
 */
package com.zalrotra.weatherinterface

import android.content.Context
import android.location.Location
import android.os.RemoteException
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import app.weather.AppLogger2
import weather.LocationDetector
import app.weather.PreferenceStore

class WeatherForecastViewModel(
    internal val locationDetector: LocationDetector,
) : ViewModel() {

    /**
     * Connects to the install referrer service unless the install was already reported.
     */
    fun reportInstallReferrer(context: Context) {
        // read install_reported from preferences
        val pa = PreferenceStore.getInstance()
        val installReported = pa.getBoolean(context, "install_reported", false)
        if (installReported) {
            AppLogger2.logAsync(context, "[utm] install reported, exit")
            return
        }

        // The client must be assigned before startConnection, because the listener reads it
        // through the view model.
        referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient.startConnection(InstallReferrerListener(pa, context, this))
    }

    /**
     * Only initialized by reportInstallReferrer, so the listener must not run before that call.
     */
    private lateinit var referrerClient: InstallReferrerClient

    class InstallReferrerListener(
        private val prefs: PreferenceStore,
        private val context: Context,
        private val viewModel: WeatherForecastViewModel
    ) : InstallReferrerStateListener {

        override fun onInstallReferrerServiceDisconnected() {
            AppLogger2.logAsync(context, "[utm] service disconnected")
        }

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            when (responseCode) {

                // A response code of 0 means the connection succeeded; other codes are only logged
                // and leave the flag unset, so a later call tries again.
                0 -> {
                    AppLogger2.logAsync(context, "[utm] connection established")
                    // save in prefs
                    prefs.writeBoolean(context, "install_reported", true)

                    if (viewModel.referrerClient.isReady) {
                        try {
                            viewModel.referrerClient.installReferrer
                        } catch (e: RemoteException) {
                            AppLogger2.logAsync(context, "[utm] referrer read failed")
                        } finally {
                            // The connection is closed whether the read succeeds or throws
                            // RemoteException.
                            viewModel.referrerClient.endConnection()
                        }
                    }
                }
                else -> {
                    AppLogger2.logAsync(context, "[utm] error $responseCode")
                }
            }
        }
    }

    private val locationLiveData = MutableLiveData<Location>()
    /**
     * Exposes the same instance as locationLiveData, so outside code can post values to it.
     */
    val locationData: MutableLiveData<Location> = locationLiveData
}
