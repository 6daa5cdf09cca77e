/*
 * Robolectric tests for LineSettingsStore. One test saves a bar with every field set and reads it
 * back through the alias getters, then swaps two slots. Another drives the daily data counter,
 * injecting a day key to stand for another day. A third checks history trimming through
 * SampleAverager, then TimedValue's text round trip and its rejection of bad text. A fresh store
 * is built for each test.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model2.BarConfig;
import app.model2.SampleAverager;
import app.model2.TimedValue;

@RunWith(RobolectricTestRunner.class)
public class LineSettingsStoreTest {
    private Context context;
    private LineSettingsStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Forces a new store so counters and slots from other tests do not leak in.
        StoreHolder.getInstance().setStore(null);
        store = StoreHolder.getStore();
    }

    @Test
    public void savedBarLoadsWithEveryFieldAndMovesUp() {
        // Every field gets a distinct value, so a save or load that mixes up two fields fails an
        // assertion.
        BarConfig config = new BarConfig();
        config.setKey("config_line_2");
        config.setType(BarConfig.BarItemKind.MOBILE_DATA);
        config.setColor(1);
        config.setColorHigh(2);
        config.setColorLow(3);
        config.setLow(15);
        config.setHigh(85);
        config.setAlpha(120);
        config.setThickness(7);
        config.setOffset(4);
        config.setInverted(true);
        config.setFullscreen(true);
        config.setMaxValue(0.5f);
        config.setRemoved(false);
        config.setActive(true);
        config.setPosition(BarConfig.LinePosition.RIGHT);
        config.setAlignment(BarConfig.Alignment.END);
        config.setMaxWidth(0.33f);
        config.setLook(BarConfig.LineLook.SEGMENTS);
        store.saveLineConfig(config);

        // Reading through the alias getters checks that they return the same fields the setters
        // wrote.
        BarConfig loaded = store.loadLineConfig("config_line_2");
        assertEquals(BarConfig.BarItemKind.MOBILE_DATA, loaded.getKind());
        assertEquals(1, loaded.getLineColor());
        assertEquals(2, loaded.getHighColor());
        assertEquals(3, loaded.getLowColor());
        assertEquals(15, loaded.getLowThreshold(), 0);
        assertEquals(85, loaded.getHighThreshold(), 0);
        assertEquals(120, loaded.getAlpha());
        assertEquals(7, loaded.getThickness());
        assertEquals(4, loaded.getMargin());
        assertTrue(loaded.isInvert());
        assertTrue(loaded.isVisibleInFullScreen());
        assertEquals(0.5f, loaded.getDataUse(), 0);
        assertFalse(loaded.isHidden());
        assertTrue(loaded.isEnabled());
        assertEquals(BarConfig.LinePosition.RIGHT, loaded.getPosition());
        assertEquals(BarConfig.Alignment.END, loaded.getAlignment());
        assertEquals(0.33f, loaded.getLengthFraction(), 0);
        assertEquals(BarConfig.LineLook.SEGMENTS, loaded.getLook());
        // Not saved: it follows from the loaded MOBILE_DATA kind's multiplier.
        assertEquals(1000f, loaded.getScale(), 0);

        store.resetLineStyle("config_line_1", BarConfig.BarItemKind.WIFI_SIGNAL);
        // Slot 1 holds Wi-Fi; moving slot 2 up swaps the two, so mobile data lands in slot 1.
        store.moveLineUp("config_line_2");
        assertEquals(BarConfig.BarItemKind.MOBILE_DATA, store.loadLineConfig("config_line_1").getKind());
        assertEquals(BarConfig.BarItemKind.WIFI_SIGNAL, store.loadLineConfig("config_line_2").getKind());
    }

    @Test
    public void dataCounterIgnoresSmallAmountsAndResetsOnNewDay() {
        // Only the first call returns true, and today's total ends at 2000 after these three
        // amounts.
        assertTrue(store.recordDataUse(1000));
        assertFalse(store.recordDataUse(2000));
        assertFalse(store.recordDataUse(499));
        assertEquals(2000, store.getTodayUsage());

        // A supplied day key lets the test act as another day without touching the clock.
        LineSettingsStore.DayKeySupplier tomorrow = () -> "29991231";
        assertTrue(store.accumulateUsage(LineSettingsStore.dataUseAmountKey, LineSettingsStore.dataUseDayKey, 3000, tomorrow));
        assertEquals(0, store.getUsageOrReset(LineSettingsStore.dataUseAmountKey, LineSettingsStore.dataUseDayKey, tomorrow));
        // Back on the real day the counter starts again from zero.
        assertEquals(0, store.getTodayUsage());
    }

    @Test
    public void historyKeepsOneSampleAMinuteForThreeDays() {
        long now = System.currentTimeMillis();
        // A sample 73 hours old is beyond the three-day limit, so the next add drops it.
        store.saveUsageEntries(context, "config_line_1", List.of(new TimedValue(now - 73 * 3600_000L, 0.1)));
        SampleAverager averager = new SampleAverager("config_line_1", context);
        averager.onValue(0.4);
        // The second value falls in the same minute as the first, so it is not kept.
        averager.onValue(0.5);

        List<TimedValue> entries = store.getUsageEntries(context, "config_line_1");
        assertEquals(1, entries.size());
        assertEquals(0.4, entries.get(0).value, 0);
        // The kept sample is stamped within the last minute.
        assertTrue(now - entries.get(0).timestamp < 60_000);

        assertNull(TimedValue.parse("12;x"));
        assertNull(TimedValue.parse("no value"));
        // toString and parse round trip: "5;0.25" reads back as 0.25.
        assertEquals(0.25, TimedValue.parse(new TimedValue(5, 0.25).toString()).value, 0);
    }
}
