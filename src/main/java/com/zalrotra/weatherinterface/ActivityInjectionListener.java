/*
 * Calls the owning InjectableActivity's inject method when the activity reports that a context is
 * available; the context argument is ignored.
 */
package com.zalrotra.weatherinterface;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

final class ActivityInjectionListener implements OnContextAvailableListener {
    final InjectableActivity owner;

    ActivityInjectionListener(InjectableActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onContextAvailable(Context context) {
        owner.inject();
    }
}
