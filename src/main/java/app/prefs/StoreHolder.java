/*
 * Keeps one process-wide holder for an app Context, a MonitorRegistry and a LineSettingsStore made
 * on first use. setContext should come before the first getStore, because the store is built with
 * whatever context is set at that moment and keeps it.
 */
package app.prefs;

import android.content.Context;

import app.model2.MonitorRegistry;

public class StoreHolder {
    private static StoreHolder INSTANCE = new StoreHolder();
    private Context context;
    private MonitorRegistry monitorRegistry;
    private LineSettingsStore store;

    private StoreHolder() {
    }

    public static StoreHolder getInstance() {
        return INSTANCE;
    }

    public static LineSettingsStore getStore() {
        return getInstance().getOrCreateStore();
    }

    public Context getContext() {
        return this.context;
    }

    public MonitorRegistry getMonitorRegistry() {
        return this.monitorRegistry;
    }

    /**
     * The store set or made so far, or null before the first getStore or setStore.
     */
    public static LineSettingsStore getSettings() {
        return INSTANCE.store;
    }

    /**
     * Synchronized, like setStore, so two callers can't both find null and build separate stores.
     */
    public synchronized LineSettingsStore getOrCreateStore() {
        if (this.store == null) {
            this.store = new LineSettingsStore(this.context);
        }
        return this.store;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean hasContext() {
        return this.context != null;
    }

    public void setMonitorRegistry(MonitorRegistry monitorRegistry) {
        this.monitorRegistry = monitorRegistry;
    }

    public synchronized void setStore(LineSettingsStore store) {
        this.store = store;
    }
}
