/*
 * Robolectric tests of the open-rate sweep angles from MessengerOpenRatesCalculation and of how
 * Chart draws them. openAndPrepare records app opens through TestApps and then calls
 * makeMostOpenedAppsReadyToDisplay, which has to come before the sweeps or a drawing are read.
 * draw lays a chart out at 400 by 400 pixels, draws it onto a bitmap canvas and returns
 * Robolectric's legacy canvas shadow. The tests inspect the text, arcs and paths recorded on that
 * shadow.
 */
package messenger.messenger.messenger.free.Views.CustomViews;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

import java.util.List;

import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.TestApps;
import messenger.messenger.messenger.free.Utils.Storage.DataStorage;

import static messenger.messenger.messenger.free.TestApps.SIGNAL;
import static messenger.messenger.messenger.free.TestApps.SKYPE;
import static messenger.messenger.messenger.free.TestApps.TELEGRAM;
import static messenger.messenger.messenger.free.TestApps.VIBER;
import static messenger.messenger.messenger.free.TestApps.WHATSAPP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestApps.restartApp();
        mApp = RuntimeEnvironment.getApplication();
        TestApps.installMessengers();
    }

    private void openAndPrepare(String... packages) {
        TestApps.open(packages);
        MostOpenedMessengerApps.get(mApp).makeMostOpenedAppsReadyToDisplay();
    }

    @Test
    public void sweepsFollowTheSharesAndAddUpTo360() {
        // nothing opened yet: no sweeps
        openAndPrepare();
        assertEquals(0, MessengerOpenRatesCalculation.getPercentageArray(mApp).length);

        openAndPrepare(WHATSAPP, WHATSAPP, WHATSAPP, TELEGRAM);
        float[] sweeps = MessengerOpenRatesCalculation.getPercentageArray(mApp);
        // Three of four opens give 3 / 4 * 360 = 270 degrees, and the remaining open gives 90.
        assertEquals(270, sweeps[0], 0.01);
        assertEquals(90, sweeps[1], 0.01);

        // shares of 3, 2 and 2 in 7 are cut to 154, 102 and 102, then topped up from the first
        TestApps.restartApp();
        // Stored files outlive restartApp, as DataStorageTest relies on, so without this the four
        // opens above would still be counted.
        DataStorage.get(mApp).removeFile("Messenger & Video Calls", "OpenRate");
        openAndPrepare(VIBER, VIBER, VIBER, SKYPE, SKYPE, SIGNAL, SIGNAL);
        sweeps = MessengerOpenRatesCalculation.getPercentageArray(mApp);
        // 154 + 102 + 102 = 358 leaves 2 degrees. One goes to each of the first two sweeps: 155 +
        // 103 + 102 = 360.
        assertArrayEquals(new float[]{155, 103, 102}, sweeps, 0.001f);
    }

    @Test
    public void chartDrawsTotalLabelAndOneRingSlicePerItem() {
        // Six opens over five apps: one app has 2 and the other four have 1 each.
        openAndPrepare(WHATSAPP, WHATSAPP, TELEGRAM, VIBER, SKYPE, SIGNAL);
        View item = LayoutInflater.from(mApp).inflate(R.layout.item_chart, null);
        Chart chart = item.findViewById(R.id.customChart);
        ShadowLegacyCanvas drawn = draw(chart);
        // The first text drawn is the total number of opens, and the second is a fixed label.
        assertEquals("6", drawn.getDrawnTextEvent(0).text);
        assertEquals("Use Rate", drawn.getDrawnTextEvent(1).text);
        assertEquals(5, drawn.getArcPaintHistoryCount());
        float sweeps = 0;
        for (int i = 0; i < 5; i++) {
            sweeps += drawn.getDrawnArc(i).sweepAngle;
        }
        assertEquals(360, sweeps, 0.001);
        // The first slice sweeps 2 / 6 * 360 = 120 degrees from -91, so the second slice starts at
        // 29.
        assertEquals(-91 + 120, drawn.getDrawnArc(1).startAngle, 0.001);
        // the white gaps between the slices, the same on the next draw
        assertEquals(5, drawn.getPathPaintHistoryCount());
        // A second draw has to give the same gap paths point for point, so repeated draws don't
        // change the gaps.
        ShadowLegacyCanvas redrawn = draw(chart);
        for (int i = 0; i < 5; i++) {
            assertEquals(points(drawn.getDrawnPath(i)), points(redrawn.getDrawnPath(i)));
        }
    }

    @Test
    public void chartMadeInCodeDrawsLikeTheInflatedOne() {
        openAndPrepare(WHATSAPP, TELEGRAM);
        // Both code constructors give a chart that draws the total and one arc per app, as the
        // inflated chart does.
        for (Chart chart : new Chart[]{new Chart(mApp), new Chart(mApp, null, 0)}) {
            ShadowLegacyCanvas drawn = draw(chart);
            assertEquals("2", drawn.getDrawnTextEvent(0).text);
            assertEquals(2, drawn.getArcPaintHistoryCount());
        }
    }

    private static ShadowLegacyCanvas draw(Chart chart) {
        // EXACTLY specs fix the size at 400 by 400, whatever the view's layout parameters are.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // This cast, like the one in points(), only works while Robolectric uses its legacy
        // graphics shadows.
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    private static List<ShadowPath.Point> points(Path path) {
        return ((ShadowLegacyPath) Shadow.extract(path)).getPoints();
    }
}
