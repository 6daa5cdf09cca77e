/*
 * Supplies DefaultScheduler instances to the dependency wiring from five providers, one per
 * constructor argument. Each get pulls a value from every provider and builds a new
 * DefaultScheduler, so whether dependencies are shared depends on those providers. The static
 * create and newDefaultScheduler build the factory or the scheduler directly without going through
 * get.
 */
package transport;

import backend.BackendLookup;

import binding.ProviderFactory;

import guard.CriticalSectionGuard;

import inject.InstanceProvider;

import java.util.concurrent.Executor;

import persistence.EventPersistence;

import scheduling.UploadScheduler;

public final class DefaultSchedulerFactory implements ProviderFactory<DefaultScheduler> {
    private final InstanceProvider<Executor> executorProvider;
    private final InstanceProvider<BackendLookup> backendRegistryProvider;
    private final InstanceProvider<UploadScheduler> schedulerProvider;
    private final InstanceProvider<EventPersistence> persistenceProvider;
    private final InstanceProvider<CriticalSectionGuard> guardProvider;

    /**
     * Argument order follows DefaultScheduler's constructor: executor, backend lookup, upload
     * scheduler, persistence, guard.
     */
    public DefaultSchedulerFactory(InstanceProvider<Executor> executorProvider, InstanceProvider<BackendLookup> backendRegistryProvider, InstanceProvider<UploadScheduler> schedulerProvider, InstanceProvider<EventPersistence> persistenceProvider, InstanceProvider<CriticalSectionGuard> guardProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.schedulerProvider = schedulerProvider;
        this.persistenceProvider = persistenceProvider;
        this.guardProvider = guardProvider;
    }

    @Override
    public DefaultScheduler get() {
        // Providers are queried in constructor argument order, and if any of them throws, no
        // scheduler is built.
        return newDefaultScheduler(this.executorProvider.get(), this.backendRegistryProvider.get(), this.schedulerProvider.get(), this.persistenceProvider.get(), this.guardProvider.get());
    }

    public static DefaultSchedulerFactory create(InstanceProvider<Executor> executorProvider, InstanceProvider<BackendLookup> backendRegistryProvider, InstanceProvider<UploadScheduler> schedulerProvider, InstanceProvider<EventPersistence> persistenceProvider, InstanceProvider<CriticalSectionGuard> guardProvider) {
        return new DefaultSchedulerFactory(executorProvider, backendRegistryProvider, schedulerProvider, persistenceProvider, guardProvider);
    }

    public static DefaultScheduler newDefaultScheduler(Executor executor, BackendLookup backendRegistry, UploadScheduler scheduler, EventPersistence persistence, CriticalSectionGuard guard) {
        return new DefaultScheduler(executor, backendRegistry, scheduler, persistence, guard);
    }
}
