/*
 * Robolectric tests of how EdgeView turns the level from onValue and its BarConfig into the one
 * rectangle and paint it fills. They cover the edge, offset, thickness, inversion, length limit,
 * alignment, level colours with alpha, the gradient shader, and whether a transparent bar draws. A
 * recording canvas captures each draw.
 */
package overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model2.BarConfig;
import app.prefs.StoreHolder;

@RunWith(RobolectricTestRunner.class)
public class EdgeViewTest {
    private BarConfig line;
    private EdgeView bar;

    @Before
    public void setUp() {
        StoreHolder.getInstance().setStore(null);
        StoreHolder.getStore();
        // A 4 px bar sits 2 px from its edge at alpha 128. The colour checks show the value is
        // compared with the levels 20 and 80 as a percentage.
        line = new BarConfig();
        line.setThickness(4);
        line.setOffset(2);
        line.setLow(20);
        line.setHigh(80);
        line.setColor(Color.YELLOW);
        line.setColorLow(Color.RED);
        line.setColorHigh(Color.GREEN);
        line.setAlpha(128);
        bar = new EdgeView(RuntimeEnvironment.getApplication());
        bar.setLine(line);
    }

    /**
     * A canvas that keeps the rectangle the bar fills and its paint.
     */
    public static class Recorder extends Canvas {
        public RectF rect;
        public Paint paint;

        Recorder(int width, int height) {
            // The bitmap gives the canvas its size. The view is never laid out here, so the
            // expected rectangles, which scale with this size, come from the canvas.
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            // Only the last drawRect is kept. Its rectangle is copied so that a RectF the view
            // reuses cannot change it after the call.
            this.rect = new RectF(rect);
            this.paint = paint;
        }
    }

    public static Recorder drawn(EdgeView bar, int width, int height) {
        Recorder canvas = new Recorder(width, height);
        bar.draw(canvas);
        return canvas;
    }

    @Test
    public void topBarFillsFromTheStartBelowItsOffset() {
        line.setPosition(BarConfig.LinePosition.TOP);
        bar.onValue(0.3);
        Recorder fill = drawn(bar, 1000, 6);
        // At 0.3 on a 1000 px top edge the fill runs from x 0 to 300, and from y 2 (the offset) to
        // 6 (the offset plus the thickness of 4).
        assertEquals(new RectF(0, 2, 300, 6), fill.rect);
        // 0.3 lies between the low and high levels: the line colour, made half transparent.
        assertEquals(Color.argb(128, 255, 255, 0), fill.paint.getColor());

        line.setInverted(true);
        // Inverted, the fill takes the rest of the level: 1 - 0.3 = 0.7 of 1000 px, which is 700.
        assertEquals(new RectF(0, 2, 700, 6), drawn(bar, 1000, 6).rect);

        // A half-length bar aligned to the end starts at the middle.
        line.setMaxWidth(0.5f);
        line.setAlignment(BarConfig.Alignment.END);
        // The bar is still inverted, so 0.7 of the 500 px half is 350, and the fill ends at 500 +
        // 350 = 850.
        assertEquals(new RectF(500, 2, 850, 6), drawn(bar, 1000, 6).rect);

        // Back to the plain look after a gradient, the fill is one colour again.
        line.setLook(BarConfig.LineLook.GRADIENT);
        assertNotNull(drawn(bar, 1000, 6).paint.getShader());
        line.setLook(BarConfig.LineLook.PLAIN);
        assertNull(drawn(bar, 1000, 6).paint.getShader());
    }

    @Test
    public void leftBarFillsDownwardsInTheLevelColour() {
        line.setPosition(BarConfig.LinePosition.LEFT);
        bar.onValue(0.1);
        Recorder fill = drawn(bar, 6, 800);
        // On the left edge the length runs down the height: 0.1 of 800 is 80, with x starting at
        // the 2 px offset. 10 % is below the low level of 20, hence red.
        assertEquals(2, fill.rect.left, 0);
        assertEquals(0, fill.rect.top, 0);
        assertEquals(80, fill.rect.bottom, 0);
        assertEquals(Color.argb(128, 255, 0, 0), fill.paint.getColor());

        line.setAlignment(BarConfig.Alignment.END);
        // Aligned to the end, a 0.9 fill of 720 px is pushed to the bottom, so it starts at 800 -
        // 720 = 80. 90 % is above the high level of 80, hence green.
        bar.onValue(0.9);
        fill = drawn(bar, 6, 800);
        assertEquals(80, fill.rect.top, 0);
        assertEquals(800, fill.rect.bottom, 0);
        assertEquals(Color.argb(128, 0, 255, 0), fill.paint.getColor());

        // In full screen the bar draws nothing unless it is set to show there.
        bar.setTransparent(true);
        // A null rectangle means drawRect was not called at all during that draw.
        assertNull(drawn(bar, 6, 800).rect);
        line.setFullscreen(true);
        assertEquals(800, drawn(bar, 6, 800).rect.bottom, 0);
    }
}
