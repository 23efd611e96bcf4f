/*
 * Robolectric tests of ShorcutActivity, the main screen. A first launch starts the tracker service
 * and a splash screen that loads the data. The screen then lists installed messengers and shows
 * the saved open counts under a chart. Before loading, the screen asks for usage access and for
 * overlays. The presenter it builds depends on which permissions are granted, and a tap opens a
 * messenger and records it.
 */
package messenger.messenger.messenger.free.UI.MessengerShortcut;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import messenger.messenger.messenger.free.AppInfo;
import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.Services.MessengerTrackerService;
import messenger.messenger.messenger.free.TestApps;
import messenger.messenger.messenger.free.UI.SplashActivity;
import messenger.messenger.messenger.free.Utils.Permissions.PermissionManager;
import messenger.messenger.messenger.free.Utils.Storage.DataStorage;

import static messenger.messenger.messenger.free.TestApps.NOTES;
import static messenger.messenger.messenger.free.TestApps.SIGNAL;
import static messenger.messenger.messenger.free.TestApps.SKYPE;
import static messenger.messenger.messenger.free.TestApps.TELEGRAM;
import static messenger.messenger.messenger.free.TestApps.VIBER;
import static messenger.messenger.messenger.free.TestApps.WHATSAPP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier lets the RecyclerViews lay out every row as a child, which rows()
 * depends on since it only reads attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShorcutActivityTest {

    private static final String DIR = "Messenger & Video Calls";
    private Application mApp;
    /**
     * Restored in tearDown, because some tests set SDK_INT to LOLLIPOP through a static field.
     */
    private int mSdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        TestApps.restartApp();
        mApp = RuntimeEnvironment.getApplication();
        TestApps.install(WHATSAPP, "WhatsApp", true);
        TestApps.install(TELEGRAM, "Telegram", true);
        // Viber has no launcher activity: it is still listed, but has no launch intent, so tapping
        // it opens nothing.
        TestApps.install(VIBER, "Viber", false);
        // Notes is launchable but is never listed among the messengers.
        TestApps.install(NOTES, "Notes", true);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    // ------------------------------- Helpers -------------------------------------
    private ActivityController<ShorcutActivity> launch() {
        // setup() takes the activity through create, start, resume and becoming visible, and the
        // idle runs whatever those steps posted.
        ActivityController<ShorcutActivity> controller = Robolectric.buildActivity(ShorcutActivity.class).setup();
        TestApps.idle();
        return controller;
    }

    /** Runs the splash that the main screen started, then comes back to the main screen. */
    private ShorcutActivity loadThroughSplash(ActivityController<ShorcutActivity> controller) {
        // On a first launch the main screen starts the splash, where the data loads; the splash is
        // built from that very intent so it runs as if the system had started it.
        Intent splash = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        TestApps.idle();
        // Pausing and resuming stands in for coming back from the splash, so the main screen
        // rebuilds its lists from what the splash loaded.
        controller.pause().resume();
        TestApps.idle();
        return controller.get();
    }

    private ShorcutActivity launchLoaded() {
        // With overlays granted no overlay dialog stops the launch, and usage access is left as
        // Robolectric grants it.
        ShadowSettings.setCanDrawOverlays(true);
        return loadThroughSplash(launch());
    }

    /**
     * Sets the usage-stats app op for this app's own uid and package; MODE_IGNORED denies access
     * and MODE_ALLOWED grants it.
     */
    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), mApp.getPackageName(), mode);
    }

    /**
     * Rows lacking the view are skipped, so the banner header drops out and index 0 is the first
     * app row.
     */
    private static List<View> rows(ShorcutActivity activity, int recyclerId, int viewId) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View view = recycler.getChildAt(i).findViewById(viewId);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    private static List<String> texts(ShorcutActivity activity, int recyclerId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View view : rows(activity, recyclerId, textId)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idles after the click so work the button posts runs before the assertions.
     */
    private static void click(int button) {
        latestDialog().getButton(button).performClick();
        TestApps.idle();
    }

    /**
     * Read by reflection; null means the screen stopped at a permission dialog and never built a
     * presenter.
     */
    private static Object presenter(ShorcutActivity activity) {
        return ReflectionHelpers.getField(activity, "mPresenter");
    }
    // ------------------------------- Helpers -------------------------------------



    // ------------------------------- Main screen and apps tab -------------------------------------
    @Test
    public void mainScreenOpensOnFirstLaunchThenListsTheLoadedMessengers() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<ShorcutActivity> controller = launch();
        ShorcutActivity activity = controller.get();
        // nothing loaded yet: only the banner, and an empty statistics tab
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.lastOpeneRecycler)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyChartText).getVisibility());
        // The tracker service starts on launch even before the data is loaded.
        assertEquals(MessengerTrackerService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        loadThroughSplash(controller);
        assertEquals(Arrays.asList("Telegram", "Viber", "WhatsApp"),
                texts(activity, R.id.lastOpeneRecycler, R.id.appTitleTextView));
        ImageView banner = activity.findViewById(R.id.lastOpeneRecycler).findViewById(R.id.bannerTop);
        assertEquals(R.drawable.banner_messenger_videocall, shadowOf(banner.getDrawable()).getCreatedFromResId());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(R.drawable.icon_apps, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.icon_statistic, shadowOf(tabs.getTabAt(1).getIcon()).getCreatedFromResId());
        // The splash was already taken from the queue in loadThroughSplash, so null shows that
        // coming back does not start a second one.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void statisticsTabHidesTheBannerAndBackGoesHome() {
        ShorcutActivity activity = launchLoaded();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        View adContainer = activity.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, adContainer.getVisibility());

        tabs.getTabAt(1).select();
        assertEquals(View.GONE, adContainer.getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, adContainer.getVisibility());

        // Back starts the home screen instead of finishing, so the activity stays alive.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
    // ------------------------------- Main screen and apps tab -------------------------------------



    // ------------------------------- Permissions -------------------------------------
    @Test
    public void withoutUsageAccessTheDialogOpensItsSettingsOrClosesTheScreen() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<ShorcutActivity> controller = launch();
        // Usage access is checked first: its dialog shows and no presenter is built while it is
        // denied.
        assertEquals(mApp.getString(R.string.usage_stats_message), dialogMessage());
        assertNull(presenter(controller.get()));

        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // The request code lets the activity recognise the return from the settings screen in its
        // result handler.
        assertEquals(ShorcutActivity.USAGE_STATS_REQ_CODE, settings.requestCode);

        // on pause every open dialog goes
        controller.pause();
        assertFalse(latestDialog().isShowing());

        // A fresh launch shows the dialog again, and declining it closes the screen.
        ShorcutActivity again = launch().get();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void comingBackFromUsageSettingsChecksAgain() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ShorcutActivity activity = launch().get();
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();

        // The result is matched to the settings request; with access still ignored the dialog
        // comes back and there is still no presenter.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals(mApp.getString(R.string.usage_stats_message), dialogMessage());
        assertNull(presenter(activity));

        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, 0, null);
        // With usage access granted but overlays not granted here, the plain ShortcutPresenter is
        // built and the tracker is started.
        assertTrue(presenter(activity) instanceof ShortcutPresenter);
        assertEquals(MessengerTrackerService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutOverlaysTheDialogOpensItsSettingsOrGoesOnWithoutThem() {
        ActivityController<ShorcutActivity> controller = launch();
        // Usage access passes by default, so the overlay dialog is the one shown.
        assertEquals(mApp.getString(R.string.overlay_disabled_message), dialogMessage());

        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The package data URI points the system's overlay screen at this app.
        assertEquals("package:" + mApp.getPackageName(), settings.intent.getDataString());
        assertEquals(ShorcutActivity.OVERLAY_PERMISSION_REQ_CODE, settings.requestCode);

        ShorcutActivity again = launch().get();
        click(AlertDialog.BUTTON_NEGATIVE);
        // Declining records that overlays are not permitted, yet loading goes on with the plain
        // presenter and the splash.
        assertFalse(AppInfo.get(mApp).isOverlayPermitted());
        assertTrue(presenter(again) instanceof ShortcutPresenter);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withBothPermissionsTheFloatingPresenterLeavesARunningTrackerAlone() {
        // Listing the tracker as a running service makes the screen see it as already running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, MessengerTrackerService.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        ShadowSettings.setCanDrawOverlays(true);

        ShorcutActivity activity = launch().get();
        assertTrue(presenter(activity) instanceof FloatingShortcutPresenter);
        // With both permissions the floating presenter is built, and since the tracker already
        // runs no service start is queued.
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void onLollipopWithoutUsageStatsThePackageStatsDisabledDialogOpensUsageSettings() {
        // On LOLLIPOP the package-stats check fails here, so its dialog shows and the permission
        // flag in AppInfo stays false.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        ShorcutActivity activity = launch().get();
        assertEquals(mApp.getString(R.string.packages_disabled_message), dialogMessage());
        assertFalse(AppInfo.get(mApp).hasPackageStatPerm());

        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aPermissionDeniedOnceIsAskedForAgain() {
        ShorcutActivity activity = launchLoaded();
        // With the rationale flag set for a permission that was once denied, the presenter asks
        // again through the runtime request.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.PACKAGE_USAGE_STATS, true);

        ((FloatingShortcutPresenter) presenter(activity)).tryToGetPermissionGranted(Manifest.permission.PACKAGE_USAGE_STATS);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.PACKAGE_USAGE_STATS, request.requestedPermissions[0]);
        assertEquals(PermissionManager.MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS, request.requestCode);
    }
    // ------------------------------- Permissions -------------------------------------



    // ------------------------------- Opening a messenger -------------------------------------
    @Test
    public void tapOnAMessengerPutsItFirstAndOpensIt() {
        ShorcutActivity activity = launchLoaded();
        List<View> items = rows(activity, R.id.lastOpeneRecycler, R.id.itemLastOpenedContainer);

        // Rows run Telegram, Viber, WhatsApp, so index 2 is WhatsApp; its launch intent opens it
        // and its name is saved as last opened.
        items.get(2).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WHATSAPP, opened.getComponent().getPackageName());
        assertEquals(Arrays.asList("WhatsApp"), DataStorage.get(mApp).getDataList(DIR, "LastOpened"));
        // with usage stats the tracker counts the opens, not the tap
        assertFalse(DataStorage.get(mApp).isFileExist(DIR, "OpenRate"));

        // Viber has no launch intent: nothing opens
        items.get(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Viber", "WhatsApp"), DataStorage.get(mApp).getDataList(DIR, "LastOpened"));
    }

    @Test
    public void tapWorksWhenAnInterstitialIsDueAndOverlaysWereDeclinedInTheApp() {
        // Overlays declined inside the app and an interstitial buffer set beforehand: the tap on
        // row 0 must still open Telegram.
        AppInfo.get(mApp).setOverlayNotPermitted();
        eu.valics.library.AppInfo.get(mApp).setBufferForInterstitialAd(4);
        ShorcutActivity activity = launchLoaded();

        rows(activity, R.id.lastOpeneRecycler, R.id.itemLastOpenedContainer).get(0).performClick();
        assertEquals(TELEGRAM, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tapCountsTheOpenWhenUsageStatsAreNotGranted() {
        // On LOLLIPOP usage stats are not granted here, so the tap itself counts the open:
        // Telegram is saved with 1 and the statistics are marked for an update.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        ShorcutActivity activity = loadThroughSplash(launch());

        rows(activity, R.id.lastOpeneRecycler, R.id.itemLastOpenedContainer).get(0).performClick();
        TestApps.idle();
        assertEquals(Arrays.asList("Telegram:org.telegram.messenger:1"), DataStorage.get(mApp).getDataList(DIR, "OpenRate"));
        assertTrue(AppInfo.get(mApp).doesMostOpenedNeedsUpdate());
    }
    // ------------------------------- Opening a messenger -------------------------------------



    // ------------------------------- Statistics tab -------------------------------------
    @Test
    public void statisticsTabListsTheTopFourAndOthersUnderTheChart() {
        TestApps.install(SKYPE, "Skype", true);
        TestApps.install(SIGNAL, "Signal", true);
        // Six saved counts, one of them for Kik, which is not installed. The top four show as they
        // are, and Others sums Signal 1 and Kik 1 to "2 x".
        DataStorage.get(mApp).saveKeyValuesList(DIR, "OpenRate", new ArrayList<>(Arrays.asList(
                "WhatsApp:com.whatsapp:5", "Telegram:org.telegram.messenger:4", "Viber:com.viber.voip:3",
                "Skype:com.skype.raider:2", "Signal:org.thoughtcrime.securesms:1", "Kik:kik.android:1")));
        ShorcutActivity activity = launchLoaded();

        assertEquals(Arrays.asList("WhatsApp", "Telegram", "Viber", "Skype", "Others"),
                texts(activity, R.id.mostOpenedAppsRecycler, R.id.mostOpenedAppTitle));
        assertEquals(Arrays.asList("5 x", "4 x", "3 x", "2 x", "2 x"),
                texts(activity, R.id.mostOpenedAppsRecycler, R.id.appOpenRate));
        // The fifth row is Others, whose dot uses its own drawable instead of a chart colour.
        ImageView othersDot = (ImageView) rows(activity, R.id.mostOpenedAppsRecycler, R.id.dot).get(4);
        assertEquals(R.drawable.others_icon, shadowOf(othersDot.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyChartText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyChart).getVisibility());
        ImageView banner = activity.findViewById(R.id.mostOpenedAppsRecycler).findViewById(R.id.bannerTop);
        assertEquals(R.drawable.banner_graph, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void statisticsTabWithNoOpensShowsTheEmptyChart() {
        // With no saved opens the empty chart image and its text show, and no row carries a title,
        // since only the banner is there.
        ShorcutActivity activity = launchLoaded();

        ImageView emptyChart = activity.findViewById(R.id.emptyChart);
        assertEquals(R.drawable.chart_empty, shadowOf(emptyChart.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyChartText).getVisibility());
        assertTrue(texts(activity, R.id.mostOpenedAppsRecycler, R.id.mostOpenedAppTitle).isEmpty());
    }
    // ------------------------------- Statistics tab -------------------------------------
}
