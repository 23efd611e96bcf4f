/*
 * Watches which app is in the foreground and records each messenger app the user opens. Once a
 * second a single reposted Runnable finds the top package, using usage stats from Lollipop on and
 * the running task list before that. When that package is one of the known messenger apps and
 * PreviousOpenedApps does not report it as opened, it is recorded in the previously opened, most
 * opened and last opened lists, and the last opened list is saved. On a start with an empty
 * messenger list, FindAndSortMessengerApps is asked to build that list first.
 */
package messenger.messenger.messenger.free.Services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import messenger.messenger.messenger.free.Listeners.OnFinishedListener;
import messenger.messenger.messenger.free.Model.MessengerApp;
import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.Model.PreviousOpenedApps;
import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.Utils.DataManager.FindAndSortMessengerApps;

public class MessengerTrackerService extends Service {

    private static final String TAG = "TRACKER_SERVICE";

    private Handler mHandler;
    private Runnable checkTopAppRunnable;
    private AlarmManager mAlarmManager;
    private FindAndSortMessengerApps mAppsFinder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The list is built only when no finder exists yet and the shared list is empty; the
        // listener does nothing, so the loop below starts at once and matches against whatever the
        // list holds at each tick.
        if (mAppsFinder == null && MessengerApps.get(this).getMessengerApps().size() == 0) {
            mAppsFinder = new FindAndSortMessengerApps(this, new OnFinishedListener() {
                @Override
                public void onFinished() {
                }
            });
            mAppsFinder.prepareMessengersData();
        }
        if (mHandler == null) mHandler = new Handler();
        // The Runnable is created once and kept in a field so onDestroy can pass the same instance
        // to removeCallbacks.
        if (checkTopAppRunnable == null) {
            checkTopAppRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String packageOnTop = getTopActivtyFromLolipopOnwards();
                        // handleInfoAboutOpeningOfMessenger adds the package to PreviousOpenedApps
                        // first, so this check decides whether a later tick records the same
                        // package again.
                        if (!PreviousOpenedApps.get(MessengerTrackerService.this).isInOpenedApp(packageOnTop)) {
                            List<MessengerApp> apps = MessengerApps.get(MessengerTrackerService.this).getMessengerApps();
                            for (int i = 0; i < apps.size(); i++) {
                                // packageOnTop can be null when no stats came back, and
                                // equals(null) is false, so a null top package never matches a
                                // messenger.
                                if (apps.get(i).getPackageName().equals(packageOnTop)) {
                                    handleInfoAboutOpeningOfMessenger(packageOnTop);
                                }
                            }
                        }
                    } else {
                        // getProcessOld declares Exception and indexes the task list directly; any
                        // failure is printed, and the repost below still runs because it sits
                        // outside the try.
                        try {
                            String packageOnTop = getProcessOld();
                            if (!PreviousOpenedApps.get(MessengerTrackerService.this).isInOpenedApp(packageOnTop)) {
                                for (MessengerApp model : MessengerApps.get(MessengerTrackerService.this).getMessengerApps()) {
                                    if (model.getPackageName().equals(packageOnTop)) {
                                        handleInfoAboutOpeningOfMessenger(packageOnTop);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reposting from inside run keeps the check going about once a second until
                    // onDestroy removes the callback.
                    mHandler.postDelayed(checkTopAppRunnable, 1000);
                }
            };
        }
        mHandler.postDelayed(checkTopAppRunnable, 1000);

        // START_STICKY asks the system to recreate the service after it is killed; the intent can
        // then be null, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void onDestroy() {
        // The handler is null when onStartCommand never ran, so there is nothing to remove.
        if (mHandler != null) mHandler.removeCallbacks(checkTopAppRunnable);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        final int restartServiceDelay = 1000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The action comes from the restart_phrase resource, so a receiver must register for
            // that exact string to see this broadcast.
            Intent restartServiceIntent = new Intent(getResources().getString(R.string.restart_phrase));
            restartServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 1 with flags 0 means a later call with an equal intent gets the
            // existing PendingIntent back.
            PendingIntent restartServicePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, restartServiceIntent, 0);
            if (mAlarmManager == null) {
                mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            }
            // ELAPSED_REALTIME does not wake the device, so the broadcast goes out about 1000 ms
            // after the task is removed, or later if the device is asleep.
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + restartServiceDelay, restartServicePendingIntent);
        } else {
            Intent restartServiceIntent = new Intent(getResources().getString(R.string.restart_phrase));
            // Below Jelly Bean the restart broadcast is sent at once instead of through an alarm.
            sendBroadcast(restartServiceIntent);
        }
    }

    /**
     * Asks for usage stats overlapping the last ten seconds (1000 * 10 ms) and returns the package
     * with the largest lastTimeUsed. Entries go into a TreeMap keyed by that time, so lastKey is
     * the newest one; for entries used at 100 and 250 the package of 250 is returned. Two entries
     * with equal times keep the later one in the list. The result is null when the list is null or
     * empty, for example when usage access is not granted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public String getTopActivtyFromLolipopOnwards() {
        String topPackageName = null;
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);

        if (stats != null) {
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : stats) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                topPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
            }
        }
        return topPackageName;
    }


    /**
     * Reads only the top task through getRunningTasks(1) and returns its top activity's package.
     * An empty list makes get(0) throw, which the caller catches.
     */
    private String getProcessOld() throws Exception {
        String topPackageName = null;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(1);
        if (runningTask != null) {
            ActivityManager.RunningTaskInfo taskTop = runningTask.get(0);
            ComponentName componentTop = taskTop.topActivity;
            topPackageName = componentTop.getPackageName();
        }
        return topPackageName;
    }

    /**
     * The package goes into PreviousOpenedApps first so the next tick skips it, then the most
     * opened and last opened lists are updated, and only the last opened list is saved here.
     */
    private void handleInfoAboutOpeningOfMessenger(String packageName) {
        putOpenedMessengerToPreviousOpened(packageName);
        addMessengerEntryToMostOpenedApps(packageName);
        putMessengerToFrontOfLastOpenedList(packageName);
        saveLastOpenedMessengersList();
    }

    private void putOpenedMessengerToPreviousOpened(String packageName) {
        PreviousOpenedApps.get(this).addPreviousApp(packageName);
    }

    private void addMessengerEntryToMostOpenedApps(String packageName) {
        MostOpenedMessengerApps.get(this).appendMostOpenedApps(packageName);
    }

    private void putMessengerToFrontOfLastOpenedList(String packageName) {
        MessengerApps.get(this).addLastOpenedAppName(packageName);
    }

    private void saveLastOpenedMessengersList() {
        MessengerApps.get(this).saveLastOpenedApps();
    }


}
