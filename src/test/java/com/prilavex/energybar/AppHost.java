/*
 * Launches the app under Robolectric and follows it screen by screen, printing the visible texts
 * of each. The launch intent from the package manager starts the chain. Each activity is built
 * with the intent that opened it, and its view tree is sampled once per simulated second for up to
 * six seconds. The activity it starts next becomes the following link, and the chain ends when a
 * screen starts nothing within that time.
 */
package com.prilavex.energybar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/**
 * Starts the app under Robolectric as Android does: the Application, then the manifest's launcher
 * activity, then every screen the app opens next. Prints what the user sees. Run it with
 * mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // The device's user has allowed the overlay before.
        ShadowSettings.setCanDrawOverlays(true);
        // The package manager's launch intent names the manifest's launcher activity, so the chain
        // begins where a tap on the app icon would.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (next != null) {
            // The intent must carry an explicit component: its class is loaded by name and must be
            // an Activity, or the cast fails.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("== " + screen.getSimpleName());
            String shown = "";
            // Peeking leaves the started intent in place for the read after the loop, and stops
            // sampling as soon as the screen has moved on.
            for (int second = 0; second < 6 && shadowOf(activity).peekNextStartedActivity() == null; second++) {
                StringBuilder texts = new StringBuilder();
                collect(activity.getWindow().getDecorView(), texts);
                // Only a changed screen is printed, so a countdown shows every step but a screen
                // that stays the same prints once.
                if (!texts.toString().equals(shown)) {
                    shown = texts.toString();
                    System.out.println(shown);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // Taking rather than peeking removes the intent from the shadow; null ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * One line a text; a check's state follows its text, or the text before it.
     */
    private static void collect(View view, StringBuilder texts) {
        // Returning here also skips the whole subtree, since the children of a hidden group are
        // never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        // CompoundButton extends TextView, so its state lands on the line its own text just
        // opened, or after the previous text when its own text is empty.
        if (view instanceof CompoundButton) {
            texts.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
