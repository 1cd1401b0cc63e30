package com.zalrotra.weatherinterface;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Injection listener for {@link InjectableAppCompatActivity}
 */
final class AppCompatInjectionListener implements OnContextAvailableListener {
    // region Property

    /**
     * The activity to inject
     */
    final InjectableAppCompatActivity owner;

    // endregion

    // region Constructor

    /**
     * Injection listener is constructed using the instance of the activity to inject
     * @param owner the activity
     */
    AppCompatInjectionListener(InjectableAppCompatActivity owner) {
        this.owner = owner;
    }

    // endregion

    // region Implementation

    /**
     * When a context is available, the inject method will be invoked
     * @param context the context (not used)
     */
    @Override
    public final void onContextAvailable(Context context) {
        owner.inject();
    }

    // endregion
}
