/*
 * Builds an EventWorkScheduler each time get() is called. It pulls a context, an event store and a
 * scheduling config from providers that are held since construction, and it keeps no result of its
 * own between calls.
 */
package app.weather;

import android.content.Context;

public final class EventWorkSchedulerFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<EventStore> analyticsRepoProvider;
    private final Provider<SchedulingConfig> configProvider;
    private final Provider<TimeSource> timeSourceProvider;

    public EventWorkSchedulerFactory(Provider contextProvider, Provider analyticsRepoProvider,
                                     SchedulingConfigProvider configProvider, TimeSourceProvider timeSourceProvider) {
        this.contextProvider = contextProvider;
        this.analyticsRepoProvider = analyticsRepoProvider;
        this.configProvider = configProvider;
        this.timeSourceProvider = timeSourceProvider;
    }

    /**
     * Each call asks all four providers again, so whether two calls share a context or store
     * depends on those providers and not on this factory.
     */
    @Override
    public final Object get() {
        Context context = this.contextProvider.get();
        EventStore eventStore = this.analyticsRepoProvider.get();
        SchedulingConfig config = this.configProvider.get();
        TimeSource timeSource = this.timeSourceProvider.get();
        return new EventWorkScheduler(context, eventStore, config);
    }
}
