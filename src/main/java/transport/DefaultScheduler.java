/*
 * Accepts events for delivery and hands each one to an executor, so send returns before any work
 * is done. On the executor thread, the event's backend is looked up by its context's backend name,
 * and an unknown name reaches the callback as an IllegalArgumentException. Otherwise the backend
 * transforms the event; the result is persisted and an upload is scheduled inside the guard's
 * critical section, and the callback then gets null. Any exception along the way is logged and
 * passed to the callback.
 */
package transport;

import backend.Backend;
import backend.BackendLookup;

import callback.ScheduleCallback;

import guard.CriticalSectionGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import persistence.EventPersistence;

import runtime.DeliveryContext;
import runtime.EventRecord;
import runtime.TransportHost;

import scheduling.UploadScheduler;

public class DefaultScheduler implements TransportScheduler {
    private final BackendLookup backendRegistry;
    private final CriticalSectionGuard guard;
    private final Executor executor;
    /**
     * Logs under TransportHost's class name rather than this class's.
     */
    private static final Logger LOGGER = Logger.getLogger(TransportHost.class.getName());
    private final EventPersistence persistence;
    private final UploadScheduler scheduler;

    public DefaultScheduler(Executor executor, BackendLookup backendRegistry, UploadScheduler scheduler, EventPersistence persistence, CriticalSectionGuard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.scheduler = scheduler;
        this.persistence = persistence;
        this.guard = guard;
    }

    private Object persistAndSchedule(DeliveryContext context, EventRecord transformedEvent) {
        // Persisting comes before scheduling, and both run inside one critical section.
        this.persistence.persist(context, transformedEvent);
        this.scheduler.schedule(context, 1);
        // Returns null only because the lambda given to runCriticalSection yields a value.
        return null;
    }

    private void scheduleEvent(DeliveryContext transportContext, ScheduleCallback callback, EventRecord event) {
        try {
            Backend backend = this.backendRegistry.find(transportContext.backendName());
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", transportContext.backendName());
                LOGGER.warning(message);
                callback.onScheduled(new IllegalArgumentException(message));
                return;
            }
            // The transformed record, not the original event, is what gets persisted.
            EventRecord transformedEvent = backend.transform(event);
            this.guard.runCriticalSection(() -> persistAndSchedule(transportContext, transformedEvent));
            callback.onScheduled(null);
        } catch (Exception e) {
            LOGGER.warning("Error scheduling event " + e.getMessage());
            callback.onScheduled(e);
        }
    }

    @Override
    public void send(DeliveryContext transportContext, EventRecord event, ScheduleCallback callback) {
        this.executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }
}
