/*
 * Stand-in for the app maker's ad library, which is not served here. Only the members this app
 * calls.
 */
package ads;

public interface AdDismissListener {
    void onAdDismissed();
}
