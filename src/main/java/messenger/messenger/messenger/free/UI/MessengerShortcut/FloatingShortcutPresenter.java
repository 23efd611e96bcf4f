/*
 * Drives the messenger shortcut screen. On resume it checks permissions on first run or after a
 * return from background, and opens SplashActivity when the messenger lists are not loaded or need
 * an update. After that it has the view build itself and its ad banner. A tapped messenger updates
 * the most opened and last opened lists, refreshes the view and launches the app. It can also
 * start MessengerTrackerService when it is not already running. On Lollipop it checks usage access
 * by querying stats.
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

import eu.valics.library.Presenter.FloatingIconPresenter;

import java.util.List;

import messenger.messenger.messenger.free.AppInfo;
import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.Services.MessengerTrackerService;
import messenger.messenger.messenger.free.UI.SplashActivity;
import messenger.messenger.messenger.free.Utils.Permissions.PermissionManagement;
import messenger.messenger.messenger.free.Utils.Permissions.PermissionManager;

public class FloatingShortcutPresenter extends FloatingIconPresenter implements PermissionManagement, TrackerService {



    private static final String TAG = "BG_AD_PRES";

    private PermissionManager mPermissionManager;
    private IShortcutView mView;
    private AppInfo mAppInfo;

    public FloatingShortcutPresenter(Activity activity, IShortcutView view) {
        super(activity, AppInfo.get(activity));
        mView = view;
        mPermissionManager = new PermissionManager(activity);

        // mContext is set by the superclass constructor, so it can be used here after super
        // returns.
        mAppInfo = AppInfo.get(mContext);
    }


    @Override
    public void onResume() {
        // First run always checks permissions and clears the flag; later resumes check only after
        // a return from background and not while an interstitial ad is showing.
        if (mAppInfo.isFirstRun()) {
            checkNeededPermissions();
            mAppInfo.wasFirstRun();
        } else if (mAppInfo.wasInBackground() && !mAppInfo.isShowingInterstitialAd()) {
            checkNeededPermissions();
        }

        super.onResume();
        if (!areDataReady() || mAppInfo.doesMostOpenedNeedsUpdate()) {
            // SplashActivity treats a buffer of 4 or more as no ad ready, so lowering it here, for
            // example from 4 to 3, lets the splash count an ad as ready again.
            mAppInfo.setBufferForInterstitialAd(mAppInfo.getBufferForInterstitialAd() - 1);
            mContext.startActivity(new Intent(mContext, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        mView.initViews();
        mView.handleAdBanner();
    }

    /**
     * position indexes the current MessengerApps list and must be in range, since get(position) is
     * called on it directly here and again in openMessenger.
     */
    public void messengerClicked(int position) {
        // if there is no permission to check usage stats then update most opened apps here
        if (!mAppInfo.hasPackageStatPerm())
            MostOpenedMessengerApps.get(mContext).appendMostOpenedApps(MessengerApps.get(mContext).getMessengerApps().get(position).getPackageName());

        // correct lists
        MessengerApps.get(mContext).addLastOpenedAppName(position);
        MessengerApps.get(mContext).saveLastOpenedApps();

        mView.updateMostOpenedMessengers();
        openMessenger(position);
    }


    public void openMessenger(int position) {
        openApp(mContext, MessengerApps.get(mContext).getMessengerApps().get(position).getPackageName());
    }

    /**
     * Returns false and starts nothing when the package has no launch intent, such as an app that
     * is no longer installed; otherwise it adds the launcher category, starts the app and returns
     * true.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent opentApp = manager.getLaunchIntentForPackage(packageName);
        if (opentApp == null) {
            return false;
        } else {
            opentApp.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(opentApp);
            return true;
        }
    }

    @Override
    public void startMessengerTrackerService() {
        // The service is started only when AppInfo reports it not running, so repeated calls send
        // no extra start commands.
        if (!mAppInfo.isMyServiceRunning(MessengerTrackerService.class)) {
            Intent serviceIntent = new Intent(mContext, MessengerTrackerService.class);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startService(serviceIntent);
        }
    }

    /**
     * Data counts as ready only when the last opened list is loaded and the most opened display
     * list is not null.
     */
    private boolean areDataReady() {
        return (MessengerApps.get(mContext).isLastOpenedAppsLoaded() &&
                (MostOpenedMessengerApps.get(mContext).getMostOpenedAppsToDisplay() != null)
        );
    }

    //////////////////////////////////
    // Permissions                  //
    ///////////////////////////////////


    @Override
    public void checkNeededPermissions() {
        // Ask for access to top task < lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the tracker reads running tasks, which needs GET_TASKS.
            tryToGetPermissionGranted(Manifest.permission.GET_TASKS);
        } else {
            // ask for package stats on lollipop
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                // Only API 21 exactly is checked; later versions get no prompt from this method.
                if (!isPackageUsageStatsGrantedOnL()) {
                    mView.showPackageStatsDisabledDialog();
                }
            }
        }
    }

    @Override
    public void tryToGetPermissionGranted(String permission) {
        if (mPermissionManager.hasPermission(permission)) {
            // An already granted permission is reported through permissionGranted with the same
            // request code a request would have used.
            permissionGranted(mPermissionManager.getPermissionRequestCode(permission));
        } else {
            mPermissionManager.askForPermission(permission, mPermissionManager.getPermissionRequestCode(permission));
        }
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Nothing to do for now
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Nothing to do for now
    }


    /**
     * A non-empty query from time zero to now is taken to mean usage access is granted. The flag
     * is stored in AppInfo, where messengerClicked reads it to decide whether to count clicks
     * itself.
     */
    private boolean isPackageUsageStatsGrantedOnL() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> queryUsageStatsResults = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
        if (!queryUsageStatsResults.isEmpty()) {
            mAppInfo.setPackageStatPerm(true);
        } else {
            mAppInfo.setPackageStatPerm(false);
        }
        return !queryUsageStatsResults.isEmpty();
    }


}
