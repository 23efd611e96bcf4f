/*
 * Robolectric tests that start SplashActivity with four apps installed, wait until it closes, and
 * then read what it left in MessengerApps and MostOpenedMessengerApps. Before each test, setUp
 * restarts the test app and installs the apps.
 */
package messenger.messenger.messenger.free.UI;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messenger.messenger.messenger.free.AppInfo;
import messenger.messenger.messenger.free.Model.MessengerApp;
import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.TestApps;
import messenger.messenger.messenger.free.Utils.Storage.DataStorage;

import static messenger.messenger.messenger.free.TestApps.NOTES;
import static messenger.messenger.messenger.free.TestApps.TELEGRAM;
import static messenger.messenger.messenger.free.TestApps.VIBER;
import static messenger.messenger.messenger.free.TestApps.WHATSAPP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestApps.restartApp();
        mApp = RuntimeEnvironment.getApplication();
        TestApps.install(WHATSAPP, "WhatsApp", true);
        TestApps.install(TELEGRAM, "Telegram", true);
        TestApps.install(VIBER, "viber", true);
        // This fourth app is installed like the others but appears in neither expected messenger
        // list, so the splash is expected to leave it out.
        TestApps.install(NOTES, "Notes", true);
    }

    private boolean splashFinishes() {
        // setup() takes the activity through create, start and resume, and isFinishing() is read
        // only after TestApps.idle().
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApps.idle();
        return splash.isFinishing();
    }

    private List<String> messengerNames() {
        List<String> names = new ArrayList<>();
        for (MessengerApp app : MessengerApps.get(mApp).getMessengerApps()) {
            names.add(app.getAppName());
        }
        return names;
    }

    @Test
    public void splashFindsMessengersLastOpenedFirstThenByNameAndFinishes() {
        DataStorage storage = DataStorage.get(mApp);
        // a last-opened app that is no longer installed is left out
        storage.saveDataList("Messenger & Video Calls", "LastOpened", new ArrayList<>(Arrays.asList("WhatsApp", "Kik")));
        // Entries take the form name:package:count, and this single count of 2 is the total
        // checked at the end.
        storage.saveKeyValuesList("Messenger & Video Calls", "OpenRate",
                new ArrayList<>(Arrays.asList("WhatsApp:com.whatsapp:2")));

        assertTrue(splashFinishes());
        assertEquals(Arrays.asList("WhatsApp", "Telegram", "viber"), messengerNames());
        // Both stored names come back, including the uninstalled one, so only the messenger list
        // drops it.
        assertEquals(Arrays.asList("WhatsApp", "Kik"), MessengerApps.get(mApp).getLastOpenedAppNames());
        assertEquals(2, MostOpenedMessengerApps.get(mApp).getTotalOpenRate());
    }

    @Test
    public void splashWaitsForTheAdSideWhenAnInterstitialIsDue() {
        // At 4, one more count reaches the AdPresenter stub's INTERSTITIAL_EVERY of 5 (4 + 1 = 5),
        // and the stub then sets it back to 0.
        AppInfo.get(mApp).setBufferForInterstitialAd(4);

        assertTrue(splashFinishes());
        // With no last-opened list saved, the order is by name alone, and the lower-case name sits
        // between the two capitalised ones, which plain case-sensitive order would not give.
        assertEquals(Arrays.asList("Telegram", "viber", "WhatsApp"), messengerNames());
    }
}
