package transport;

import binding.Checks;
import binding.ProviderFactory;

import inject.InstanceProvider;

import scheduling.SchedulerSettings;

import time.TimeSource;

public final class SourceProviderFactory implements ProviderFactory<SchedulerSettings> {
    private final InstanceProvider<TimeSource> sourceProvider;

    public SourceProviderFactory(InstanceProvider<TimeSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    @Override
    public SchedulerSettings get() {
        return provideSource(this.sourceProvider.get());
    }

    public static SourceProviderFactory create(InstanceProvider<TimeSource> sourceProvider) {
        return new SourceProviderFactory(sourceProvider);
    }

    /**
     * Settings come from SourceModule.provideSettings for the given clock. The result passes
     * through Checks.checkNotNull with a message saying null must not be returned.
     */
    public static SchedulerSettings provideSource(TimeSource clock) {
        return Checks.checkNotNull(SourceModule.provideSettings(clock), "Cannot return null from a non-@Nullable @Provides method");
    }
}
