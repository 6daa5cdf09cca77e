/*
 * Detects full screen by placing an invisible, zero-width overlay at the top right whose height
 * wraps to the space the window manager allows. After show adds it, every global layout pass
 * compares the view's height with the display height and tells the listener: enter when they are
 * equal, exit otherwise. Callbacks fire on each layout pass, not only on changes, and are dropped
 * while no listener is set.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import app.prefs.StoreHolder;

public class FullScreenDetectorView extends View {
    private FullScreenListener listener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    public interface FullScreenListener {
        void onEnterFullScreen();

        void onExitFullScreen();
    }

    /**
     * Built on the application context held by StoreHolder, and uses EdgeView's flags and type, so
     * it takes neither touches nor focus.
     */
    public FullScreenDetectorView() {
        super(StoreHolder.getInstance().getContext());
        layoutParams.flags = EdgeView.OVERLAY_FLAGS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.type = EdgeView.OVERLAY_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Exceptions from removal, for example hiding before show, are caught and ignored.
     */
    public synchronized void hide() {
        try {
            windowManager.removeView(this);
        } catch (Throwable th) {
        }
    }

    public synchronized void show() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // Zero width keeps it invisible, while the WRAP_CONTENT height lets it stretch to the
        // available height.
        layoutParams.width = 0;
        windowManager.addView(this, layoutParams);
        invalidate();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The zero-width view spans the whole display height only when system bars are hidden
                if (windowManager.getDefaultDisplay().getHeight() == getHeight()) {
                    if (listener != null) {
                        listener.onEnterFullScreen();
                    }
                } else if (listener != null) {
                    listener.onExitFullScreen();
                }
            }
        });
    }

    public void setFullScreenListener(FullScreenListener listener) {
        this.listener = listener;
    }
}
