package com.zalrotra.weatherinterface.minuteforecast;

import androidx.lifecycle.ViewModelProvider;

import app.weather.ActivityComponentHolder;
import app.weather.BaseActivity;
import app.weather.MinuteForecastInjector;
import app.weather.Provider;
import app.weather.ViewModelFactories;

public abstract class BaseMinuteForecastActivity extends BaseActivity
        implements Provider {

    /**
     * Created lazily under componentLock. Volatile so the double-checked null test never sees a
     * partly built holder.
     */
    private volatile ActivityComponentHolder componentManager;
    private final Object componentLock = new Object();

    private boolean injected = false;

    BaseMinuteForecastActivity() {
        addOnContextAvailableListener(new MinuteForecastActivityListener(this));
    }

    @Override
    public final Object getComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentHolder(this);
                }
            }
        }
        return componentManager.getComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.create(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The injected flag keeps this to one injection even if the context callback fires again. The
     * cast fails for anything but a MinuteForecastActivity.
     */
    protected final void injectActivity() {
        if (!injected) {
            injected = true;
            MinuteForecastInjector injector = (MinuteForecastInjector) getComponent();
            MinuteForecastActivity activity = (MinuteForecastActivity) this;
            injector.inject();
        }
    }
}
