package com.zalrotra.weatherinterface;

import androidx.lifecycle.ViewModelProvider;

import app.weather.ActivityComponentHolder;
import app.weather.BaseActivity;
import core.ComponentProvider;
import app.weather.ForecastActivityInjector;
import core.ViewModelFactoryHelper;

abstract class InjectableAppCompatActivity extends BaseActivity implements ComponentProvider {
    // region Private properties

    /**
     * A flag to make sure that we inject the activity only once
     */
    private boolean injected = false;

    /**
     * Component holder property
     */
    private volatile ActivityComponentHolder componentManager;

    /**
     * Component holder lock property
     */
    private final Object componentLock = new Object();

    // endregion

    // region Constructor

    /**
     * Registers the listener that injects the activity once a context is available.
     */
    InjectableAppCompatActivity() {
        addOnContextAvailableListener(new AppCompatInjectionListener(this));
    }

    // endregion

    // region Overrides

    /**
     * Component manager. Creates the component on demand.
     *
     * @return object implementing component interface
     */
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

    /**
     * Provides the default view model factory.
     *
     * @return view model provider
     */
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactoryHelper.getFactory(this, super.getDefaultViewModelProviderFactory());
    }

    // endregion

    // region Methods

    /**
     * Injects the activity once, using the activity component.
     */
    protected final void inject() {
        if (!injected) {
            injected = true;
            ForecastActivityInjector componentHolder = (ForecastActivityInjector) getComponent();
            componentHolder.inject((WeatherForecastActivity) this);
        }
    }

    // endregion
}
