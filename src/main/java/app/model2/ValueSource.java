/*
 * Contract for the sensors that MonitorRegistry hands out, one per bar kind. Callers set a scale
 * with push, start the source, then read getValue or register listeners.
 */
package app.model2;

/**
 * A source of values in the range the bars draw, such as 0.0 to 1.0. Listeners get the current
 * value when they are added and every new value after that.
 */
public interface ValueSource {
    /**
     * Sets the scale that the source divides its readings by.
     */
    void push(double scale);

    /**
     * Reads the value again and hands it to the listeners.
     */
    void reset();

    void addListener(ValueListener valueListener);

    double getValue();

    /**
     * start and stop bracket the period in which the source reads and reports values.
     */
    void start();

    void stop();

    interface ValueListener {
        void onValue(double value);
    }
}
