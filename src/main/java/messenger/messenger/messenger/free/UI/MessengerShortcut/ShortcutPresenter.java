/*
 * Drives the shortcut screen through IShortcutView, on top of the ad behaviour inherited from
 * AdPresenter. On each resume it may check permissions, then forwards to AdPresenter, sends the
 * user to SplashActivity when messenger data is not ready, and has the view build its pages and
 * banner. A click on a messenger records the use in MessengerApps, and also in
 * MostOpenedMessengerApps when package stats access is missing, before launching the app.
 * Permission requests go through PermissionManager, whose grant and deny callbacks do nothing
 * here.
 */
package messenger.messenger.messenger.free.UI.MessengerShortcut;

import android.Manifest;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import eu.valics.library.Presenter.AdPresenter;

import java.util.List;

import messenger.messenger.messenger.free.AppInfo;
import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.Services.MessengerTrackerService;
import messenger.messenger.messenger.free.UI.SplashActivity;
import messenger.messenger.messenger.free.Utils.Permissions.PermissionManagement;
import messenger.messenger.messenger.free.Utils.Permissions.PermissionManager;

public class ShortcutPresenter extends AdPresenter implements PermissionManagement, TrackerService {

    private static final String TAG = "BG_AD_PRES";

    private IShortcutView mView;
    private PermissionManager mPermissionManager;
    private AppInfo mAppInfo;

    public ShortcutPresenter(Activity activity, IShortcutView view) {
        // mContext is set by the AdPresenter constructor, so AppInfo is read from it afterwards.
        super(activity, AppInfo.get(activity));
        mView = view;
        mPermissionManager = new PermissionManager(activity);
        mAppInfo = AppInfo.get(mContext);

    }

    @Override
    public void onResume() {

        // The first run always checks permissions and then records that it happened; later runs
        // check only after returning from the background, and only while no interstitial is
        // showing.
        if (mAppInfo.isFirstRun()) {
            checkNeededPermissions();
            mAppInfo.wasFirstRun();
        } else if (mAppInfo.wasInBackground() && !mAppInfo.isShowingInterstitialAd()) {
            checkNeededPermissions();
        }

        super.onResume();

        // Each trip to SplashActivity lowers the interstitial buffer by one. For example, 4
        // becomes 3, which turns the activity's prediction (buffer + 1 >= 5) from true to false.
        if (!areDataReady() || mAppInfo.doesMostOpenedNeedsUpdate()) {
            mAppInfo.setBufferForInterstitialAd(mAppInfo.getBufferForInterstitialAd() - 1);
            mContext.startActivity(new Intent(mContext, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        // The view is built on every resume, even when SplashActivity has just been started.
        mView.initViews();
        mView.handleAdBanner();
    }

    public void messengerClicked(int pos) {
        // Without package stats access, the use is recorded by hand in the most-opened list. The
        // last-opened list is then updated and saved before the view refreshes and the app opens.
        if (!mAppInfo.hasPackageStatPerm()) {
            MostOpenedMessengerApps.get(mContext).appendMostOpenedApps(MessengerApps.get(mContext).getMessengerApps().get(pos).getPackageName());
        }

        MessengerApps.get(mContext).addLastOpenedAppName(pos);
        MessengerApps.get(mContext).saveLastOpenedApps();

        mView.updateMostOpenedMessengers();

        openMessenger(pos);
    }

    public void openMessenger(int pos) {
        openApp(mContext, MessengerApps.get(mContext).getMessengerApps().get(pos).getPackageName());
    }

    /**
     * Returns false when the package has no launch intent, for example when it is not installed;
     * openMessenger ignores the result.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }

    @Override
    public void startMessengerTrackerService() {
        // Starts the service only if AppInfo reports that it is not already running.
        if (!mAppInfo.isMyServiceRunning(MessengerTrackerService.class)) {
            Intent startServiceIntent = new Intent(mContext, MessengerTrackerService.class);
            startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startService(startServiceIntent);
        }
    }

    /**
     * Data count as ready once the last-opened list is loaded and a most-opened list for display
     * exists.
     */
    private boolean areDataReady() {
        return (MessengerApps.get(mContext).isLastOpenedAppsLoaded()
                && MostOpenedMessengerApps.get(mContext).getMostOpenedAppsToDisplay() != null);
    }

    @Override
    public void checkNeededPermissions() {
        // Below 21 GET_TASKS is requested; on 21 exactly, an empty usage stats query triggers the
        // view's dialog; from 22 on, nothing is checked here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tryToGetPermissionGranted(Manifest.permission.GET_TASKS);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && !isPackageUsageStatsGrantedOnL()) {
            mView.showPackageStatsDisabledDialog();
        }
    }

    @Override
    public void tryToGetPermissionGranted(String dangerousPermission) {
        // If the permission is already held, permissionGranted is called at once with its request
        // code instead of asking.
        if (mPermissionManager.hasPermission(dangerousPermission))
            permissionGranted(mPermissionManager.getPermissionRequestCode(dangerousPermission));
        else
            mPermissionManager.askForPermission(dangerousPermission, mPermissionManager.getPermissionRequestCode(dangerousPermission));
    }

    @Override
    public void permissionGranted(int requestCode) {
    }

    @Override
    public void permissionDenied(int requestCode) {
    }

    /**
     * Queries daily usage stats from time 0 to now and treats a non-empty result as access
     * granted, storing that answer in AppInfo as a side effect.
     */
    private boolean isPackageUsageStatsGrantedOnL() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) mContext
                .getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
        if (!queryUsageStats.isEmpty()) {
            mAppInfo.setPackageStatPerm(true);
        } else {
            mAppInfo.setPackageStatPerm(false);
        }

        return !queryUsageStats.isEmpty();
    }
}
