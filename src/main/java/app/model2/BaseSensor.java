package app.model2;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Skeletal implementation of a sensor acting as a value source.
 *
 * You should implement the abstract members to avoid having to write
 * boilerplate for a synchronous or asynchronous sensor.
 */
public abstract class BaseSensor implements ValueSource {
    /**
     * Scale starts at 1.0, so subclasses that multiply or divide by it are unaffected until push
     * is called.
     */
    protected BaseSensor(final Context context) {
        super();
        this.context = context;
        this.listeners = new HashSet<>();
        this.scale = 1.0;
    }

    @Override
    public void push(final double scale) {
        // Only stores the new scale. The current value is not recomputed until the next read.
        this.scale = scale;
    }

    @Override
    public void reset() {
        // Does nothing while stopped. Async sources read on a background thread and deliver the
        // result through onPostExecute on the main thread.
        if (this.isRunning()) {
            if (this.requiresAsync()) {
                new AsyncTask<Void, Void, Double>() {
                    @Override
                    protected Double doInBackground(final Void... params) {
                        return BaseSensor.this.readValue();
                    }

                    @Override
                    protected void onPostExecute(final Double value) {
                        BaseSensor.this.update(value);
                    }
                }.execute();
                return;
            }
            this.update(this.readValue());
        }
    }

    @Override
    public void addListener(final ValueListener valueListener) {
        this.listeners.add(valueListener);
        // A new listener gets the current value at once, which is 0.0 before the first read. A
        // listener already in the set is not added twice, but it is still called again.
        valueListener.onValue(this.getValue());
    }

    /**
     * Called when the source is started.
     */
    public abstract void startSource();

    /**
     * Called before the source is stopped.
     */
    public abstract void stopSource();

    /**
     * Returns the attached context.
     */
    public Context getContext() {
        return this.context;
    }

    private double scale;

    public double getScale() {
        return scale;
    }

    /**
     * Return the current value of the source.
     */
    @Override
    public double getValue() {
        return value;
    }

    /**
     * Returns true if this source needs to perform expensive work asynchronously.
     */
    public abstract boolean requiresAsync();

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Read and return the current value from the source (synchronously).
     */
    public abstract double readValue();

    /**
     * Store the last value read from the source.
     */
    public void update(final double value) {
        // NaN readings are dropped, so the stored value and the listeners stay unchanged.
        if (!Double.isNaN(value)) {
            this.setValue(value);
            this.notifyListeners();
        }
    }

    public void setValue(final double value) {
        this.value = value;
    }


    /**
     * Notify the listeners of the change in value.
     */
    protected void notifyListeners() {
        // The set is a HashSet, so listeners are called in no fixed order.
        final Iterator<ValueListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onValue(this.getValue());
        }
    }

    @Override
    public void start() {
        if (!this.isRunning()) {
            this.startSource();
            // Running must be set before reset, which returns early while the sensor is stopped.
            this.running = true;
            this.reset();
        }
    }

    @Override
    public void stop() {
        if (this.isRunning()) {
            // Listeners are dropped on stop, so they must be added again after a restart.
            this.listeners.clear();
            this.stopSource();
            this.running = false;
        }
    }

    private Context context;
    private boolean running = false;
    private double value = 0.0;
    private Set<ValueListener> listeners;
}
