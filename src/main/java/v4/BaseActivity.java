/*
 * Base for screens. Subclasses implement onClick for the views they register, and findView casts
 * findViewById to the type the caller assigns.
 */
package v4;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that listens to its own views' clicks.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
}
