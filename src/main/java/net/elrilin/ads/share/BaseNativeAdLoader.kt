/*
 * Supplies default NativeAdLoader behavior for lifecycle-observing loaders: getAdViews returns
 * null and loadAds does nothing. A subclass that needs ad views or loading has to override them.
 */
package net.elrilin.ads.share

import android.util.SparseArray
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.NativeAdLoader
import app.SparseViewProvider
import java.util.concurrent.TimeUnit

abstract class BaseNativeAdLoader : NativeAdLoader, DefaultLifecycleObserver {

    override fun updateLoadTime() {
        System.currentTimeMillis()
    }

    override fun getAdViews(): SparseViewProvider<SparseArray<View?>?>? {
        return null
    }

    override fun loadAds() {
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        System.currentTimeMillis()
        TimeUnit.MINUTES
    }
}
