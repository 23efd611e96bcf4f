/*
 * Robolectric tests of the open counts that MostOpenedMessengerApps keeps. Each TestApps.open call
 * counts one open of a package and runs the save. The saved list holds "Name:package:count"
 * strings, highest count first. The counts carry over a simulated restart, and the display list
 * shows the top four apps plus an "Others" entry holding the rest.
 */
package messenger.messenger.messenger.free.Model;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messenger.messenger.messenger.free.AppInfo;
import messenger.messenger.messenger.free.TestApps;
import messenger.messenger.messenger.free.Utils.Storage.DataStorage;

import static messenger.messenger.messenger.free.TestApps.open;
import static messenger.messenger.messenger.free.TestApps.SIGNAL;
import static messenger.messenger.messenger.free.TestApps.SKYPE;
import static messenger.messenger.messenger.free.TestApps.TELEGRAM;
import static messenger.messenger.messenger.free.TestApps.VIBER;
import static messenger.messenger.messenger.free.TestApps.WHATSAPP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MostOpenedMessengerAppsTest {

    /**
     * A sixth launchable messenger next to the five from installMessengers, so nine opens can
     * spread over six apps and push two of them into "Others".
     */
    private static final String KAKAO = "com.kakao.talk";
    private Application mApp;

    @Before
    public void setUp() {
        // Runs before the application is fetched so no singleton built in an earlier test carries
        // its counts into this one.
        TestApps.restartApp();
        mApp = RuntimeEnvironment.getApplication();
        TestApps.installMessengers();
        TestApps.install(KAKAO, "KakaoTalk", true);
    }

    /**
     * Reads the raw saved strings, not the in-memory model, so each assertion checks what would
     * survive a restart.
     */
    private List<String> stored() {
        return DataStorage.get(mApp).getDataList("Messenger & Video Calls", "OpenRate");
    }

    @Test
    public void newAppEntersWithOneAndMovesUpPastLessOpenedOnly() {
        open(WHATSAPP, TELEGRAM);
        assertEquals(Arrays.asList("WhatsApp:com.whatsapp:1", "Telegram:org.telegram.messenger:1"), stored());
        assertTrue(AppInfo.get(mApp).doesMostOpenedNeedsUpdate());

        // Telegram reaching 2 moves it above WhatsApp at 1; a count only climbs past entries with
        // fewer opens.
        open(TELEGRAM);
        assertEquals(Arrays.asList("Telegram:org.telegram.messenger:2", "WhatsApp:com.whatsapp:1"), stored());
        // a tie keeps the order
        open(WHATSAPP);
        assertEquals(Arrays.asList("Telegram:org.telegram.messenger:2", "WhatsApp:com.whatsapp:2"), stored());
    }

    @Test
    public void countingGoesOnFromTheSavedListAfterARestart() {
        open(WHATSAPP, WHATSAPP, VIBER);
        // The restart drops the in-memory singletons but keeps the saved file, so Viber's count
        // goes on from 1 to 3 and WhatsApp keeps 2.
        TestApps.restartApp();

        open(VIBER, VIBER);
        assertEquals(Arrays.asList("Viber:com.viber.voip:3", "WhatsApp:com.whatsapp:2"), stored());
    }

    @Test
    public void displayHasTheFirstFourAndOthersWithTheRest() {
        // Counts are WhatsApp 3, Telegram 2 and one each for Viber, Skype, Signal and KakaoTalk.
        // Viber and Skype keep their opening order in the top four, Others sums Signal and
        // KakaoTalk to 2, and the total is 9.
        open(WHATSAPP, WHATSAPP, WHATSAPP, TELEGRAM, TELEGRAM, VIBER, SKYPE, SIGNAL, KAKAO);
        MostOpenedMessengerApps mostOpened = MostOpenedMessengerApps.get(mApp);
        mostOpened.makeMostOpenedAppsReadyToDisplay();

        List<String> shown = new ArrayList<>();
        for (MessengerApp app : mostOpened.getMostOpenedAppsToDisplay()) {
            shown.add(app.getAppName() + " " + app.getOpenRate());
        }
        assertEquals(Arrays.asList("WhatsApp 3", "Telegram 2", "Viber 1", "Skype 1", "Others 2"), shown);
        assertEquals(9, mostOpened.getTotalOpenRate());
        assertFalse(AppInfo.get(mApp).doesMostOpenedNeedsUpdate());

        // four apps or fewer: no Others item
        TestApps.restartApp();
        // Deletes the saved counts so the nine opens above are gone; a single Telegram open then
        // gives one display item and a total of 1.
        DataStorage.get(mApp).removeFile("Messenger & Video Calls", "OpenRate");
        open(TELEGRAM);
        MostOpenedMessengerApps.get(mApp).makeMostOpenedAppsReadyToDisplay();
        assertEquals(1, MostOpenedMessengerApps.get(mApp).getMostOpenedAppsToDisplay().size());
        assertEquals(1, MostOpenedMessengerApps.get(mApp).getTotalOpenRate());
    }
}
