package app.prefs;

import android.content.Context;

import app.model2.MonitorRegistry;

public class StoreHolder {
    private static StoreHolder INSTANCE = new StoreHolder();
    private Context context;
    private MonitorRegistry settings;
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
        return this.settings;
    }

    /**
     * The store set or made so far, or null before the first getStore or setStore.
     */
    public static LineSettingsStore getSettings() {
        return INSTANCE.store;
    }

    /**
     * The store is built with whatever context is set at the first call. Call setContext first, or
     * the store holds null. Later setContext calls do not change an existing store.
     */
    public synchronized LineSettingsStore getOrCreateStore() {
        LineSettingsStore current;
        current = this.store;
        if (current == null) {
            this.store = new LineSettingsStore(this.context);
            current = this.store;
        }
        return current;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean hasContext() {
        return this.context != null;
    }

    public void setSettings(MonitorRegistry settings) {
        this.settings = settings;
    }

    /**
     * This replaces the store returned by getStore from then on.
     */
    public synchronized void setStore(LineSettingsStore store) {
        this.store = store;
    }
}
