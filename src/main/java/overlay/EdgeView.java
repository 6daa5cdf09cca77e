/*
 * Draws a progress bar along one screen edge in an overlay window that takes no touches or focus.
 * A BarConfig must be set through setLine before show or onDraw run. show sizes the window to a
 * strip along the chosen edge, thickness plus margin deep, and adds it; hide removes it, and the
 * shown flag records which of the two applies. Each onValue stores the latest fraction and
 * redraws, and onDraw maps it to a rectangle painted with a gradient, hard-edged segments or one
 * threshold color. When full-screen hiding is enabled, system UI changes mark the view
 * transparent, which suppresses drawing unless the config keeps the bar visible in full screen.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.model2.BarConfig;
import app.model2.BarConfig.Alignment;
import app.model2.BarConfig.LineLook;
import app.model2.BarConfig.LinePosition;
import app.model2.ValueSource.ValueListener;
import app.prefs.StoreHolder;

public class EdgeView extends View implements ValueListener {
    // Overlay that takes no focus and no touches; FullScreenDetectorView uses the same.
    static final int OVERLAY_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_FULLSCREEN;
    // Application overlay on API 26+, system overlay before
    static final int OVERLAY_TYPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;

    /**
     * Position, size, colors and thresholds; null until setLine, and both show and onDraw
     * dereference it.
     */
    private BarConfig line;
    /**
     * Set by show after addView and cleared by hide; isShown is overridden to return it, so it
     * means "added to the window manager", not View visibility.
     */
    private boolean shown;
    private boolean transparent;
    /**
     * Latest value from onValue; onDraw clamps the drawn length, so values below 0 draw nothing
     * and values above 1 draw the full length.
     */
    private double progress;
    private DisplayMetrics metrics;
    private Paint paint;
    /**
     * Assigned in show; hide and updateLayout use it only once shown is true.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public EdgeView(Context context) {
        super(context);
        shown = false;
        progress = 0.0;
        transparent = false;
        metrics = new DisplayMetrics();
        paint = new Paint();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = OVERLAY_FLAGS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = OVERLAY_TYPE;
        // The setting is read once at construction; changing it later neither adds nor removes the
        // listener.
        final boolean enabled = StoreHolder.getSettings().isFullScreenHideEnabled();
        if (enabled) {
            setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Any nonzero visibility flags count as full screen and make the bar
                    // transparent; zero restores normal drawing.
                    EdgeView.this.setTransparent(visibility != 0 && enabled);
                    EdgeView.this.invalidate();
                }
            });
        }
    }

    /**
     * Only fully opaque colors take the configured alpha, and colors with their own transparency
     * are kept: 0xFFFF0000 with alpha 128 becomes 0x80FF0000, while 0x40FF0000 stays unchanged.
     */
    private int applyAlpha(int color, int alpha) {
        return Color.alpha(color) == 255 ? Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)) : color;
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds non-negative
     * values to the nearest pixel: 3 dp at density 2.75 is 8.25, giving 8.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * StoreHolder.getInstance().getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private int getLayoutParamsHeight() {
        return layoutParams.height;
    }

    private int getLayoutParamsWidth() {
        return layoutParams.width;
    }

    private void setLayoutParamsHeight(int height) {
        layoutParams.height = height;
    }

    private void setLayoutParamsWidth(int width) {
        layoutParams.width = width;
    }

    @Override
    public void onValue(double value) {
        progress = value;
        invalidate();
    }

    /**
     * Does nothing when not shown, so a second call does not try to remove the view again.
     */
    public synchronized void hide() {
        if (isShown()) {
            windowManager.removeView(this);
            shown = false;
        }
    }

    public boolean isTransparent() {
        return transparent;
    }

    /**
     * Pushes the current layoutParams to the window only while the view is added.
     */
    public synchronized void updateLayout() {
        try {
            if (isShown()) {
                setLayoutParams(layoutParams);
                windowManager.updateViewLayout(this, layoutParams);
                invalidate();
            }
        } catch (Throwable th) {
        }
    }

    public synchronized void show() {
        // Does nothing when the config is disabled or the view is already added, so the window is
        // not added twice.
        if (line.isEnabled() && !isShown()) {
            windowManager = (WindowManager) super.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            // Horizontal edges span the display width and vertical ones its height, and the strip
            // is thickness plus margin deep: 4 dp + 2 dp at density 2 gives a 12 px strip.
            if (line.getPosition() == LinePosition.TOP) {
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.height = dpToPx(line.getThickness() + line.getMargin());
                layoutParams.width = width;
            } else if (line.getPosition() == LinePosition.LEFT) {
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.height = height;
                layoutParams.width = dpToPx(line.getThickness() + line.getMargin());
            } else if (line.getPosition() == LinePosition.RIGHT) {
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                layoutParams.height = height;
                layoutParams.width = dpToPx(line.getThickness() + line.getMargin());
            } else if (line.getPosition() == LinePosition.BOTTOM) {
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                layoutParams.height = dpToPx(line.getThickness() + line.getMargin());
                layoutParams.width = width;
            }
            // shown is set only after addView returns, so if addView throws, the view is still
            // reported as not shown.
            windowManager.addView(this, layoutParams);
            invalidate();
            shown = true;
        }
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public BarConfig getLine() {
        return line;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        double pro = progress;
        // Inversion measures from the other end of the scale: 0.3 draws as 0.7.
        if (line.isInverted()) {
            pro = 1.0d - pro;
        }
        // Nothing is drawn while transparent, unless the config keeps the bar visible in full
        // screen.
        if (!isTransparent() || line.isVisibleInFullScreen()) {
            Shader shader;
            int posX;
            int posY;
            int sizeX;
            int sizeY;
            // maxSize is the full bar length in pixels: a 1080 px wide canvas with length fraction
            // 0.5 gives maxSizeX 540.
            int maxSizeX = Math.round(canvas.getWidth() * line.getLengthFraction());
            int maxSizeY = Math.round(canvas.getHeight() * line.getLengthFraction());
            if (line.getPosition() == LinePosition.TOP || line.getPosition() == LinePosition.BOTTOM) {
                // Clamped to 0..maxSizeX, so with maxSizeX 540 and pro 0.25, sizeX is 135.
                sizeX = (int) Math.round(Math.max(Math.min(maxSizeX * pro, maxSizeX), 0.0d));
                // START with a partial length makes the fill end at maxSizeX and grow back toward
                // 0: 540 and 135 give posX 405.
                if (line.getLengthFraction() < 1.0f && line.getAlignment() == Alignment.START) {
                    posX = maxSizeX - sizeX;
                } else {
                    posX = 0;
                }
                // END is checked after START and overrides it. With a partial length the span
                // starts at width - maxSizeX (1080 - 540 = 540); at full length the fill itself is
                // right-aligned.
                if (line.getAlignment() == Alignment.END) {
                    if (line.getLengthFraction() < 1.0f) {
                        posX = canvas.getWidth() - maxSizeX;
                    } else {
                        posX = canvas.getWidth() - sizeX;
                    }
                }
                // CENTER is checked last and grows the fill from the middle: width 1080 and sizeX
                // 135 give posX 472.
                if (line.getAlignment() == Alignment.CENTER) {
                    posX = (canvas.getWidth() - sizeX) / 2;
                }
                // The window is thickness plus margin deep, so in both cases the margin ends up
                // between the bar and the screen edge: above it at the top, below it at the
                // bottom.
                if (line.getPosition() == LinePosition.TOP) {
                    sizeY = dpToPx(line.getThickness());
                    posY = dpToPx(line.getMargin());
                } else {
                    sizeY = dpToPx(line.getThickness());
                    posY = 0;
                }
            } else if (line.getPosition() == LinePosition.LEFT || line.getPosition() == LinePosition.RIGHT) {
                // Same clamping and alignment as the horizontal case, applied along the height.
                sizeY = (int) Math.round(Math.max(Math.min(maxSizeY * pro, maxSizeY), 0.0d));
                if (!(line.getLengthFraction() >= 1.0f) && line.getAlignment() == Alignment.START) {
                    posY = maxSizeY - sizeY;
                } else {
                    posY = 0;
                }
                if (line.getAlignment() == Alignment.END) {
                    if (line.getLengthFraction() < 1.0f) {
                        posY = canvas.getHeight() - maxSizeY;
                    } else {
                        posY = canvas.getHeight() - sizeY;
                    }
                }
                if (line.getAlignment() == Alignment.CENTER) {
                    posY = (canvas.getHeight() - sizeY) / 2;
                }
                if (line.getPosition() == LinePosition.LEFT) {
                    posX = dpToPx(line.getMargin());
                    sizeX = dpToPx(line.getThickness() + line.getMargin());
                } else {
                    sizeX = dpToPx(line.getThickness());
                    posX = 0;
                }
            } else {
                posY = 0;
                posX = 0;
                sizeX = -1;
                sizeY = -1;
            }
            // Thresholds are percentages turned into 0..1 gradient stops: low 20 and high 80 give
            // stops 0.2, 0.5 and 0.8.
            float positionMin = (float) (line.getLowThreshold() / 100.0d);
            float positionAvg = (((float) (line.getHighThreshold() / 100.0d)) + ((float) (line.getLowThreshold() / 100.0d))) / 2.0f;
            float positionMax = (float) (line.getHighThreshold() / 100.0d);
            int c1 = applyAlpha(line.getLowColor(), line.getAlpha());
            int c3 = applyAlpha(line.getHighColor(), line.getAlpha());
            int c2 = applyAlpha(line.getMidColor(), line.getAlpha());
            RectF rect;
            // Colors blend from low at the low stop through mid at the midpoint to high at the
            // high stop; CLAMP holds the end colors beyond them.
            if (LineLook.GRADIENT.equals(line.getLook())) {
                int[] colors = new int[]{c1, c2, c3};
                float[] positions = new float[]{positionMin, positionAvg, positionMax};
                // The linear gradients span the full maxSize range rather than the fill, so a
                // screen position keeps its color as the fill grows; in these two cases they run
                // from the far corner back to the origin, matching fills that end at the far side.
                if ((line.getAlignment() == Alignment.START && line.getLengthFraction() < 1.0f) || (line.getAlignment() == Alignment.END && line.getLengthFraction() >= 1.0f)) {
                    shader = new LinearGradient(maxSizeX, maxSizeY, 0.0f, 0.0f, colors, positions, Shader.TileMode.CLAMP);
                } else if (line.getAlignment() == Alignment.CENTER) {
                    // CENTER uses a radial gradient centered on the fill, with radius half the
                    // larger maxSize, so color changes outward from the middle.
                    shader = new RadialGradient(sizeX / 2 + posX, sizeY / 2 + posY, Math.max(maxSizeY, maxSizeX) / 2, colors, positions, Shader.TileMode.CLAMP);
                } else {
                    shader = new LinearGradient(posX, posY, maxSizeX + posX, maxSizeY + posY, colors, positions, Shader.TileMode.CLAMP);
                }
                paint.setShader(shader);
                rect = new RectF(posX, posY, posX + sizeX, posY + sizeY);
            } else if (LineLook.SEGMENTS.equals(line.getLook())) {
                // Each color appears at two stops to form flat bands. The 0.0005 nudge puts each
                // switch just past its threshold, so low 20 and high 80 give low on 0..0.2, mid
                // from 0.2005 to 0.8 and high from 0.8005 to 1.
                int[] colors = new int[]{c1, c1, c2, c2, c3, c3};
                float[] positions = new float[]{0.0f, positionMin, positionMin + 5.0E-4f, positionMax, positionMax + 5.0E-4f, 1.0f};
                if ((line.getAlignment() == Alignment.START && line.getLengthFraction() < 1.0f) || (line.getAlignment() == Alignment.END && line.getLengthFraction() >= 1.0f)) {
                    shader = new LinearGradient(maxSizeX, maxSizeY, 0.0f, 0.0f, colors, positions, Shader.TileMode.CLAMP);
                } else if (line.getAlignment() == Alignment.CENTER) {
                    shader = new RadialGradient(sizeX / 2 + posX, sizeY / 2 + posY, Math.max(maxSizeY, maxSizeX) / 2, colors, positions, Shader.TileMode.CLAMP);
                } else {
                    shader = new LinearGradient(posX, posY, maxSizeX + posX, maxSizeY + posY, colors, positions, Shader.TileMode.CLAMP);
                }
                paint.setShader(shader);
                rect = new RectF(posX, posY, posX + sizeX, posY + sizeY);
            } else {
                // The whole bar takes one color by where the value falls: at or above the high
                // threshold it is high, below the low threshold it is low, otherwise mid; pro 0.5
                // with thresholds 20 and 80 picks mid.
                int color;
                if (pro >= line.getHighThreshold() / 100.0d) {
                    color = line.getHighColor();
                } else if (pro < line.getLowThreshold() / 100.0d) {
                    color = line.getLowColor();
                } else {
                    color = line.getMidColor();
                }
                // The Paint is reused between draws, so a shader left by an earlier gradient or
                // segment look must be cleared.
                paint.setShader(null);
                paint.setColor(applyAlpha(color, line.getAlpha()));
                rect = new RectF(posX, posY, posX + sizeX, posY + sizeY);
            }
            canvas.drawRect(rect, paint);
        }
    }

    public void setLine(BarConfig barConfig) {
        line = barConfig;
    }

    /**
     * Invalidates so the new state applies on the next draw.
     */
    public void setTransparent(boolean value) {
        transparent = value;
        invalidate();
    }
}
