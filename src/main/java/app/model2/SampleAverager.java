/*
 * Listens to one bar's sensor and forwards each value, stamped with System.currentTimeMillis, to
 * the store under the bar's key. It keeps no state of its own, so the store alone decides which
 * values are kept.
 */
package app.model2;

import android.content.Context;

import app.prefs.StoreHolder;

/**
 * Keeps the history of one bar: each value goes into the bar's settings file, where the store
 * keeps at most one a minute for three days.
 */
public class SampleAverager implements ValueSource.ValueListener {
    private final String lineKey;
    private final Context context;

    public SampleAverager(String lineKey, Context context) {
        this.lineKey = lineKey;
        this.context = context;
    }

    @Override
    public void onValue(double value) {
        // In the store test, 0.4 then 0.5 within the same minute leaves only 0.4 saved.
        StoreHolder.getStore().addEntryIfDue(context, lineKey, new TimedValue(System.currentTimeMillis(), value));
    }
}
