/*
 * Creates a new ServiceHelper on every get() call from whatever the context and PreferencesHelper
 * providers return at that moment.
 */
package app.weather;

import android.content.Context;

public final class ServiceFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<PreferencesHelper> phProvider;

    public ServiceFactory(Provider<Context> provider2, PreferencesHelperProvider preferencesHelperProvider) {
        contextProvider = provider2;
        phProvider = preferencesHelperProvider;
    }

    @Override
    public final Object get() {
        return new ServiceHelper((Context)contextProvider.get(), (PreferencesHelper)phProvider.get());
    }
}
