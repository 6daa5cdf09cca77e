/*
 * Immutable pair of a millisecond time and a double, written and read as one semicolon-separated
 * string.
 */
package app.model2;

/**
 * One value with the time it was taken, stored as "timestamp;value".
 */
public class TimedValue {
    public final long timestamp;
    public final double value;

    public TimedValue(long timestamp, double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    @Override
    public String toString() {
        // For example, time 5 and value 0.25 give "5;0.25", which parse reads back.
        return timestamp + ";" + value;
    }

    /**
     * Reads the text written by toString; any other text gives null.
     */
    public static TimedValue parse(String text) {
        if (text == null) {
            return null;
        }
        // Exactly two parts are required. "no value" yields one part, and "12;x" splits into two
        // but fails parseDouble; both return null.
        String[] parts = text.split(";");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new TimedValue(Long.parseLong(parts[0]), Double.parseDouble(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
