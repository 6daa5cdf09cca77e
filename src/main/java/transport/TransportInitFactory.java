/*
 * Provides the UploadScheduler by taking a Context, EventPersistence, SchedulerSettings and
 * TimeSource from their providers and passing them to SchedulerModule.createScheduler. get repeats
 * this on every call, while create and provideScheduler build the factory or the scheduler
 * directly. The SchedulerSettings type it consumes is the one SourceProviderFactory supplies, and
 * UploadScheduler is the type DefaultScheduler calls to schedule uploads.
 */
package transport;

import android.content.Context;

import binding.Checks;
import binding.ProviderFactory;

import inject.InstanceProvider;

import persistence.EventPersistence;

import scheduling.SchedulerSettings;
import scheduling.UploadScheduler;

import time.TimeSource;

public final class TransportInitFactory implements ProviderFactory<UploadScheduler> {
    private final InstanceProvider<Context> contextProvider;
    private final InstanceProvider<EventPersistence> persistenceProvider;
    private final InstanceProvider<SchedulerSettings> settingsProvider;
    private final InstanceProvider<TimeSource> clockProvider;

    public TransportInitFactory(InstanceProvider<Context> contextProvider, InstanceProvider<EventPersistence> persistenceProvider, InstanceProvider<SchedulerSettings> settingsProvider, InstanceProvider<TimeSource> clockProvider) {
        this.contextProvider = contextProvider;
        this.persistenceProvider = persistenceProvider;
        this.settingsProvider = settingsProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public UploadScheduler get() {
        return provideScheduler(this.contextProvider.get(), this.persistenceProvider.get(), this.settingsProvider.get(), this.clockProvider.get());
    }

    public static TransportInitFactory create(InstanceProvider<Context> contextProvider, InstanceProvider<EventPersistence> persistenceProvider, InstanceProvider<SchedulerSettings> settingsProvider, InstanceProvider<TimeSource> clockProvider) {
        return new TransportInitFactory(contextProvider, persistenceProvider, settingsProvider, clockProvider);
    }

    public static UploadScheduler provideScheduler(Context context, EventPersistence persistence, SchedulerSettings settings, TimeSource clock) {
        // The created scheduler passes through Checks.checkNotNull with the non-@Nullable provider
        // message before it is returned.
        return Checks.checkNotNull(SchedulerModule.createScheduler(context, persistence, settings, clock), "Cannot return null from a non-@Nullable @Provides method");
    }
}
