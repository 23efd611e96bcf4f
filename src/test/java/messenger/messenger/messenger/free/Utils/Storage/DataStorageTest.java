/*
 * Robolectric tests of DataStorage and BgLoaderSaver. Lists and byte arrays are saved in the
 * background, the test app is restarted, and the values are read back into MessengerApps and
 * MostOpenedMessengerApps or straight from storage. mFinished counts calls on the listeners that
 * countFinished makes, and TestApps.idle() runs before any result is checked.
 */
package messenger.messenger.messenger.free.Utils.Storage;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import messenger.messenger.messenger.free.Listeners.OnFinishedListener;
import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.TestApps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataStorageTest {

    private Application mApp;
    /**
     * JUnit makes a new test instance for each test method, so the count starts at 0 each time. In
     * the first test it carries on through both the save and the load phases (1, then 2).
     */
    private int mFinished;

    @Before
    public void setUp() {
        TestApps.restartApp();
        mApp = RuntimeEnvironment.getApplication();
    }

    private OnFinishedListener countFinished() {
        return new OnFinishedListener() {
            @Override
            public void onFinished() {
                mFinished++;
            }
        };
    }

    @Test
    public void listsSavedInTheBackgroundAreLoadedAfterARestart() {
        new BgLoaderSaver(mApp, BgLoaderSaver.LAST_OPENED_ADDRESS_FILE,
                new ArrayList<>(Arrays.asList("Telegram", "WhatsApp"))).execute();
        new BgLoaderSaver(mApp, countFinished(), BgLoaderSaver.OPEN_RATE_ADDRESS_FILE,
                new ArrayList<>(Arrays.asList("Telegram:org.telegram.messenger:2", "no count"))).execute();
        TestApps.idle();
        // Only one of the two savers was given a listener, so only one finish is counted.
        assertEquals(1, mFinished);
        // The last-opened list lands in a file named LastOpened inside the Messenger & Video Calls
        // folder under the app's files folder.
        assertTrue(new File(mApp.getFilesDir(), "Messenger & Video Calls/LastOpened").isFile());

        TestApps.restartApp();
        // A saver built with no data loads instead of saving, and this load carries a listener,
        // which takes the count from 1 to 2.
        new BgLoaderSaver(mApp, countFinished(), BgLoaderSaver.LAST_OPENED_ADDRESS_FILE).execute();
        new BgLoaderSaver(mApp, BgLoaderSaver.OPEN_RATE_ADDRESS_FILE).execute();
        TestApps.idle();

        assertEquals(2, mFinished);
        assertTrue(MessengerApps.get(mApp).isLastOpenedAppsLoaded());
        assertEquals(Arrays.asList("Telegram", "WhatsApp"), MessengerApps.get(mApp).getLastOpenedAppNames());
        // the open rates keep only items with a count
        MostOpenedMessengerApps.get(mApp).makeMostOpenedAppsReadyToDisplay();
        assertEquals(1, MostOpenedMessengerApps.get(mApp).getMostOpenedAppsToDisplay().size());
        // Of the two saved open-rate items, only the one with a count of 2 survives, which gives
        // one item to display and a total of 2.
        assertEquals(2, MostOpenedMessengerApps.get(mApp).getTotalOpenRate());
    }

    @Test
    public void emptyOrMissingListReadsBackEmpty() {
        DataStorage storage = DataStorage.get(mApp);
        // A list that was never saved reads back as an empty list, not null.
        assertEquals(new ArrayList<String>(), storage.getDataList(BgLoaderSaver.DIR_NAME, "LastOpened"));

        storage.saveDataList(BgLoaderSaver.DIR_NAME, "LastOpened", new ArrayList<String>());
        // Saving an empty list still creates the file.
        assertTrue(storage.isFileExist(BgLoaderSaver.DIR_NAME, "LastOpened"));
        assertEquals(new ArrayList<String>(), storage.getDataList(BgLoaderSaver.DIR_NAME, "LastOpened"));
    }

    @Test
    public void byteArraysAreReplacedAndReadBack() {
        new BgLoaderSaver(mApp, countFinished(), "Icon", new byte[]{1, 2, 3}).execute();
        // Both saves use the same name. Reading back exactly two bytes after a three-byte save
        // shows that the second write replaced the whole file rather than only its start.
        new BgLoaderSaver(mApp, countFinished(), "Icon", new byte[]{4, 5}).execute();
        TestApps.idle();
        TestApps.restartApp();

        assertArrayEquals(new byte[]{4, 5}, DataStorage.get(mApp).loadByteArray(BgLoaderSaver.DIR_NAME, "Icon"));
        DataStorage.get(mApp).removeFile(BgLoaderSaver.DIR_NAME, "Icon");
        // Unlike getDataList, a missing byte file reads back as null.
        assertNull(DataStorage.get(mApp).loadByteArray(BgLoaderSaver.DIR_NAME, "Icon"));
    }
}
