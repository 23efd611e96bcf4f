package messenger.messenger.messenger.free;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.Model.PreviousOpenedApps;
import messenger.messenger.messenger.free.Utils.Storage.DataStorage;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests: fake installed apps, background tasks run in line, and a restart of the
 * app's process (its singletons forgotten, its files and preferences kept).
 */
public class TestApps {

    public static final String WHATSAPP = "com.whatsapp";
    public static final String TELEGRAM = "org.telegram.messenger";
    public static final String VIBER = "com.viber.voip";
    public static final String SKYPE = "com.skype.raider";
    public static final String SIGNAL = "org.thoughtcrime.securesms";
    public static final String NOTES = "com.example.notes";

    /** A fresh process: forgets the singletons, runs AsyncTasks on the calling thread. */
    public static void restartApp() {
        for (Class<?> type : new Class<?>[]{MessengerApps.class, MostOpenedMessengerApps.class,
                PreviousOpenedApps.class, DataStorage.class, AppInfo.class, eu.valics.library.AppInfo.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Installs five launchable messengers and one other app. */
    public static void installMessengers() {
        install(WHATSAPP, "WhatsApp", true);
        install(TELEGRAM, "Telegram", true);
        install(VIBER, "Viber", true);
        install(SKYPE, "Skype", true);
        install(SIGNAL, "Signal", true);
        install(NOTES, "Notes", true);
    }

    /** Installs a package with a label; a launchable one also gets a launcher activity. */
    public static void install(String packageName, String label, boolean launchable) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** Counts an open of each package in turn, as the tracker does, and lets the saves run. */
    public static void open(String... packages) {
        for (String packageName : packages) {
            MostOpenedMessengerApps.get(RuntimeEnvironment.getApplication()).appendMostOpenedApps(packageName);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
