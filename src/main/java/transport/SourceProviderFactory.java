/*
 * Provides SchedulerSettings from a TimeSource through SourceModule.provideSettings; each get asks
 * the clock provider again and calls provideSettings anew.
 */
package transport;

import binding.Checks;
import binding.ProviderFactory;

import inject.InstanceProvider;

import scheduling.SchedulerSettings;

import time.TimeSource;

public final class SourceProviderFactory implements ProviderFactory<SchedulerSettings> {
    private final InstanceProvider<TimeSource> clockProvider;

    public SourceProviderFactory(InstanceProvider<TimeSource> clockProvider) {
        this.clockProvider = clockProvider;
    }

    @Override
    public SchedulerSettings get() {
        return provideSettings(this.clockProvider.get());
    }

    public static SourceProviderFactory create(InstanceProvider<TimeSource> clockProvider) {
        return new SourceProviderFactory(clockProvider);
    }

    public static SchedulerSettings provideSettings(TimeSource clock) {
        // The module's result passes through Checks.checkNotNull with the message for a null from
        // a non-@Nullable provider.
        return Checks.checkNotNull(SourceModule.provideSettings(clock), "Cannot return null from a non-@Nullable @Provides method");
    }
}
