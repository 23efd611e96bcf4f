/*
 * Robolectric tests of MessengerTrackerService. Each test starts the service and feeds it usage
 * stats or, on an older SDK, a running task. It then advances the main looper so the service's
 * polling runs, and reads the saved open counts, the last-opened names and the restart alarm set
 * when the task is removed.
 */
package messenger.messenger.messenger.free.Services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.TestApps;
import messenger.messenger.messenger.free.Utils.Storage.DataStorage;

import static messenger.messenger.messenger.free.TestApps.NOTES;
import static messenger.messenger.messenger.free.TestApps.TELEGRAM;
import static messenger.messenger.messenger.free.TestApps.WHATSAPP;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessengerTrackerServiceTest {

    private Application mApp;
    /**
     * Kept so tearDown can restore SDK_INT; the KITKAT override is a static field and would
     * otherwise leak into later tests.
     */
    private int mSdk = Build.VERSION.SDK_INT;
    /**
     * Rises by one per stats entry, so each package added later has a later last-used time and
     * counts as the app now on top.
     */
    private long mLastUsed;

    @Before
    public void setUp() {
        TestApps.restartApp();
        mApp = RuntimeEnvironment.getApplication();
        TestApps.installMessengers();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    /**
     * Creates the service and delivers one start command with flags 0 and start id 1, then idles
     * so work posted on start runs before the test goes on.
     */
    private ServiceController<MessengerTrackerService> startTracker() {
        ServiceController<MessengerTrackerService> tracker =
                Robolectric.buildService(MessengerTrackerService.class).create().startCommand(0, 1);
        TestApps.idle();
        return tracker;
    }

    /** Each call's stats span every query and were used last, whatever the clocks read. */
    private void onTopFor(String packageName, int seconds) {
        mLastUsed++;
        shadowOf((UsageStatsManager) mApp.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                        .setLastTimeUsed(mLastUsed).build());
        // Advancing the paused main looper by this many seconds is what lets the service's
        // repeated checks run while the package stays on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<String> stored(String fileName) {
        return DataStorage.get(mApp).getDataList("Messenger & Video Calls", fileName);
    }

    @Test
    public void messengerNewlyOnTopCountsOneOpenAndGoesFirst() {
        startTracker();
        // Six packages are installed but five are expected, so Notes, which has a launcher too, is
        // not taken as a messenger.
        assertEquals(5, MessengerApps.get(mApp).getMessengerApps().size());

        onTopFor(TELEGRAM, 3);
        onTopFor(WHATSAPP, 1);
        onTopFor(NOTES, 2);
        // Notes is never stored. Telegram and WhatsApp both have 1 and Telegram, counted first,
        // stays first, while the last-opened list puts the newest name first.
        assertEquals(Arrays.asList("Telegram:org.telegram.messenger:1", "WhatsApp:com.whatsapp:1"), stored("OpenRate"));
        assertEquals(Arrays.asList("WhatsApp", "Telegram"), stored("LastOpened"));

        // back within four seconds: the same open; back after five: a new one
        onTopFor(TELEGRAM, 1);
        onTopFor(WHATSAPP, 1);
        onTopFor(NOTES, 6);
        onTopFor(WHATSAPP, 1);
        assertEquals(Arrays.asList("WhatsApp:com.whatsapp:2", "Telegram:org.telegram.messenger:1"), stored("OpenRate"));
        // The in-memory list matches the saved one, newest first.
        assertEquals(Arrays.asList("WhatsApp", "Telegram"), MessengerApps.get(mApp).getLastOpenedAppNames());
    }

    @Test
    public void beforeLollipopTheTopRunningTaskCounts() {
        startTracker();
        // Switched after the service has started; the two seconds that follow count Telegram from
        // the top activity of the single running task.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(TELEGRAM, TELEGRAM + ".Main");
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("Telegram:org.telegram.messenger:1"), stored("OpenRate"));
    }

    @Test
    public void removedTaskSetsTheRestartAlarmASecondLater() {
        ServiceController<MessengerTrackerService> tracker = startTracker();
        // A null intent is enough here; afterwards the next alarm must fire exactly 1000 ms after
        // the current elapsed time, which holds because the paused looper's clock has not moved
        // since the call.
        tracker.get().onTaskRemoved(null);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.triggerAtTime);
        // The alarm's pending intent carries the app's restart phrase as its action.
        assertEquals(mApp.getString(R.string.restart_phrase),
                shadowOf(alarm.operation).getSavedIntent().getAction());
    }
}
