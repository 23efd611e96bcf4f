/*
 * Hosts the messenger shortcut screen and decides which presenter drives it. It uses
 * FloatingShortcutPresenter when the app's overlay preference is on and, from Android M, the
 * system also lets it draw overlays; otherwise it uses ShortcutPresenter. On M and later that
 * choice waits for usage access, which is requested through dialogs that open system settings;
 * their results come back in onActivityResult. The first presenter created is kept for the
 * activity's life, and ShortcutPresenter's onResume calls back into initViews and handleAdBanner.
 * Each dialog shown is tracked so onPause can dismiss it and onResume can avoid stacking another
 * permission dialog.
 */
package messenger.messenger.messenger.free.UI.MessengerShortcut;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import eu.valics.library.AppInfo;
import eu.valics.library.Presenter.AdPresenter;

import java.util.ArrayList;

import messenger.messenger.messenger.free.Listeners.OnItemClickListener;
import messenger.messenger.messenger.free.R;

public class ShorcutActivity extends AppCompatActivity implements IShortcutView, OnItemClickListener {

    private static final String TAG = "SHORTCUT ACTIVITY";
    /**
     * Request code for the usage access settings screen, matched in onActivityResult.
     */
    public static int USAGE_STATS_REQ_CODE = 123;
    /**
     * Request code for the per-app overlay settings screen, matched in onActivityResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Null until one of the two init methods runs; its runtime type is what the casts in the click
     * and permission handlers depend on.
     */
    private AdPresenter mPresenter;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private TabLayout mTabs;
    private RelativeLayout mRootView;
    private FrameLayout mAdContainer;
    /**
     * Dialogs shown since the last onPause; each show method adds its dialog here before showing
     * it.
     */
    private ArrayList<Dialog> fuckingDialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shorcut);

        fuckingDialogs = new ArrayList<>();

        // When an interstitial is predicted, the presenter is chosen from the current state
        // without any permission dialog; otherwise the permission chain runs and may show dialogs
        // first.
        if (isGoingToShowInterstitial()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The floating presenter needs both the app's overlay preference and the system
                // overlay grant; if either is missing, the plain presenter is used.
                if (!messenger.messenger.messenger.free.AppInfo.get(this).isOverlayPermitted() || !Settings.canDrawOverlays(ShorcutActivity.this)) {
                    initShortcutPresenter();
                } else {
                    initFloatingShorcutPresenter();
                }
            } else {
                // Below M neither the preference nor a grant is checked here, so the floating
                // presenter is always chosen.
                initFloatingShorcutPresenter();
            }

        } else {
            checkPermissionsAndCreatePresenter();
        }
    }

    /**
     * Predicts an interstitial from the stored buffer counter: true once buffer + 1 reaches 5, so
     * a buffer of 4 gives 5 and true, while a buffer of 3 gives 4 and false.
     */
    private boolean isGoingToShowInterstitial(){
        AppInfo adAppInfo = AppInfo.get(this);
        return  ((adAppInfo.getBufferForInterstitialAd() + 1) >= 5);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean showAd = isGoingToShowInterstitial();

        if (mPresenter != null) {
            mPresenter.onResume();
            // The SDK test comes first, so statUsagePermitted, which needs M, is only evaluated on
            // M and later. With a presenter already present, the init calls inside the chain do
            // nothing, so rerunning it can only raise the usage access dialog.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !statUsagePermitted()) {
                if (!showAd) {
                    checkPermissionsAndCreatePresenter();
                }
            }

            // mAdapter exists only after the presenter has called initViews.
            if (mAdapter != null) {
                mAdapter.updateChart();
            }

        } else {
            // not while a dialog shown since the last pause (by onCreate or onActivityResult) is open
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !statUsagePermitted()) && fuckingDialogs.isEmpty()) {
                checkPermissionsAndCreatePresenter();
            }
        }
    }

    @Override
    public void onPause() {
        // Closes each tracked dialog; clearing the list means the next resume starts its count
        // from zero.
        for (Dialog dialog : fuckingDialogs) {
            dialog.dismiss();
        }
        fuckingDialogs.clear();

        if (mPresenter != null) {
            mPresenter.onPause(mRootView);
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        closeButtonClicked();
    }

    /**
     * Entry to the permission chain: on M and later, usage access must be granted before the
     * overlay check runs; below M, the floating presenter is created with no checks.
     */
    private void checkPermissionsAndCreatePresenter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (statUsagePermitted()) {
                checkOverlayEnabled();
            } else {
                checkStatUsagesEnabled();
            }
        } else {
            // no need to get UsageStats permission
            initFloatingShorcutPresenter();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkStatUsagesEnabled() {
        if (!statUsagePermitted()) {
            showUsageStatsProhibitedDialog();
        } else {
            if (messenger.messenger.messenger.free.AppInfo.get(this).isOverlayPermitted()) {
                checkOverlayEnabled();
            } else {
                initShortcutPresenter();
            }
        }
    }

    /**
     * Only MODE_ALLOWED counts; any other mode for the usage stats op, including MODE_DEFAULT,
     * reads as not permitted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean statUsagePermitted() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * The stored overlay preference is tested before the system grant. If the user opted out, the
     * plain presenter is created without asking; if they opted in but the system refuses, the
     * overlay dialog is shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkOverlayEnabled() {
        if (messenger.messenger.messenger.free.AppInfo.get(this).isOverlayPermitted()) {
            if (!Settings.canDrawOverlays(ShorcutActivity.this)) {
                showOverlaysProhibitedDialog();
            } else {
                initFloatingShorcutPresenter();
            }
        } else {
            initShortcutPresenter();
        }
    }

    /**
     * For usage access, a grant that is still missing reopens the dialog, so the user stays in
     * that loop until granting or choosing disable. Once access is granted, the presenter is
     * picked from the overlay state without showing the overlay dialog. For the overlay screen
     * only the system grant decides, and any other request code falls back to the plain presenter.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == USAGE_STATS_REQ_CODE) {
            if (!statUsagePermitted()) {
                showUsageStatsProhibitedDialog();
            } else {
                if (!messenger.messenger.messenger.free.AppInfo.get(this).isOverlayPermitted() || !Settings.canDrawOverlays(ShorcutActivity.this)) {
                    initShortcutPresenter();
                } else {
                    initFloatingShorcutPresenter();
                }
            }
        } else if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(ShorcutActivity.this)) {
                initShortcutPresenter();
            } else {
                initFloatingShorcutPresenter();
            }
        } else {
            initShortcutPresenter();
        }
    }

    /**
     * Asks for usage access: enable opens the usage access settings for a result, and disable
     * finishes the activity.
     */
    private void showUsageStatsProhibitedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.usage_stats_title);
        builder.setMessage(R.string.usage_stats_message);
        builder.setPositiveButton(R.string.enable, null);
        builder.setNegativeButton(R.string.disable, null);

        // The buttons start with null listeners and are rewired in the show listener, once the
        // dialog has built them; because their click listeners are replaced, each handler closes
        // the dialog itself.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivityForResult(intent, USAGE_STATS_REQ_CODE);
                        dialog.dismiss();
                    }
                });

                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        dialog.dismiss();
                    }
                });
            }
        });

        // Tracked before show so that onPause can dismiss it and onResume sees it as open.
        fuckingDialogs.add(alertDialog);
        alertDialog.show();
    }

    /**
     * Asks the user to allow overlays for this package; enable opens the per-app overlay settings
     * for a result.
     */
    private void showOverlaysProhibitedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.overlay_disabled_title);
        builder.setMessage(R.string.overlay_disabled_message);
        builder.setPositiveButton(R.string.enable, null);
        builder.setNegativeButton(R.string.disable, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                        dialog.dismiss();
                    }
                });

                Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disable stores the opt-out, so later overlay checks go straight to the
                        // plain presenter. It then creates that presenter and calls onResume
                        // directly, so the new presenter's onResume runs and builds the views now.
                        messenger.messenger.messenger.free.AppInfo.get(ShorcutActivity.this).setOverlayNotPermitted();
                        initShortcutPresenter();
                        onResume();
                        dialog.dismiss();
                    }
                });
            }
        });

        fuckingDialogs.add(alertDialog);
        alertDialog.show();
    }

    /**
     * Called from ShortcutPresenter's onResume, so it runs on each resume and builds a fresh
     * ViewPagerAdapter every time.
     */
    @Override
    public void initViews() {


        mRootView = findViewById(R.id.rootView);
        mAdContainer = findViewById(R.id.adContainer);

        mViewPager = findViewById(R.id.viewpager);
        mAdapter = new ViewPagerAdapter(this, this);
        mViewPager.setAdapter(mAdapter);

        mTabs = findViewById(R.id.tabs);
        // The listener is added before setupWithViewPager. Its super call moves the pager to the
        // selected tab, and handleAdBanner then adjusts the banner for the new tab.
        mTabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                handleAdBanner();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mTabs.setupWithViewPager(mViewPager);

        // Icons are set only after setupWithViewPager has created one tab per page; the adapter's
        // fixed count of 2 guarantees that tabs 0 and 1 exist.
        setupTabs();
    }

    /**
     * Tabs carry icons only, since the adapter's getPageTitle returns null.
     */
    private void setupTabs() {
        mTabs.getTabAt(0).setIcon(R.drawable.icon_apps);
        mTabs.getTabAt(1).setIcon(R.drawable.icon_statistic);
    }

    /**
     * Opens the home screen in a new task; the activity itself is not finished here.
     */
    @Override
    public void closeButtonClicked() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void updateMostOpenedMessengers() {
        mAdapter.updateMostOpenedMessengers();
    }

    /**
     * Shown by ShortcutPresenter on API 21 when no usage stats can be read. Only the positive
     * button is rewired; the negative one keeps its default close behaviour.
     */
    @Override
    public void showPackageStatsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.packages_disabled_title);
        builder.setMessage(R.string.packages_disabled_message);
        builder.setPositiveButton(R.string.enable, null);
        builder.setNegativeButton(R.string.disable, null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Enable acts by SDK: below 21 it asks for GET_TASKS through the
                        // presenter, on 21 and 22 it opens the usage access settings without
                        // waiting for a result, and from 23 it asks for PACKAGE_USAGE_STATS. The
                        // presenter cast follows the stored overlay preference.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            if (messenger.messenger.messenger.free.AppInfo.get(ShorcutActivity.this).isOverlayPermitted()) {
                                ((FloatingShortcutPresenter) mPresenter).tryToGetPermissionGranted(Manifest.permission.GET_TASKS);
                            } else {
                                ((ShortcutPresenter) mPresenter).tryToGetPermissionGranted(Manifest.permission.GET_TASKS);
                            }
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                        } else {
                            if (messenger.messenger.messenger.free.AppInfo.get(ShorcutActivity.this).isOverlayPermitted()) {
                                ((FloatingShortcutPresenter) mPresenter).tryToGetPermissionGranted(Manifest.permission.PACKAGE_USAGE_STATS);
                            } else {
                                ((ShortcutPresenter) mPresenter).tryToGetPermissionGranted(Manifest.permission.PACKAGE_USAGE_STATS);
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        fuckingDialogs.add(alertDialog);
        alertDialog.show();
    }

    @Override
    public void handleAdBanner() {
        // These lookups let the method run before initViews has set the fields; mTabs and
        // mPresenter must already exist.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootView);
        }

        if (mAdContainer == null) {
            mAdContainer = findViewById(R.id.adContainer);
        }

        // Only the apps tab at position 0 shows the banner; any other tab removes it and hides the
        // container.
        if (mTabs.getSelectedTabPosition() == 0) {
            mPresenter.showRemovedBanner(this, mRootView, mAdContainer);
            mAdContainer.setVisibility(View.VISIBLE);
        } else {
            mPresenter.removeBanner(mRootView, mAdContainer);
            mAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The presenter cast is chosen on M and later by the preference plus the system overlay grant,
     * and below M by the preference alone. The position is shifted down by one before use, so a
     * click at 1 opens messenger index 0.
     */
    @Override
    public void onItemClicked(int pos) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (messenger.messenger.messenger.free.AppInfo.get(this).isOverlayPermitted() && Settings.canDrawOverlays(ShorcutActivity.this)) {
                ((FloatingShortcutPresenter) mPresenter).messengerClicked(pos - 1);
            } else {
                ((ShortcutPresenter) mPresenter).messengerClicked(pos - 1);
            }
        } else {
            if (messenger.messenger.messenger.free.AppInfo.get(this).isOverlayPermitted()) {
                ((FloatingShortcutPresenter) mPresenter).messengerClicked(pos - 1);
            } else {
                ((ShortcutPresenter) mPresenter).messengerClicked(pos - 1);
            }
        }
    }

    /**
     * Creates the presenter only while none exists, so the first one chosen stays for the
     * activity's life, and starts the tracker service through it.
     */
    private void initFloatingShorcutPresenter() {
        if (mPresenter == null) {
            mPresenter = new FloatingShortcutPresenter(this, this);
            ((FloatingShortcutPresenter) mPresenter).startMessengerTrackerService();
        }
    }

    /**
     * The same one-time creation, for the plain presenter.
     */
    private void initShortcutPresenter() {
        if (mPresenter == null) {
            mPresenter = new ShortcutPresenter(this, this);
            ((ShortcutPresenter) mPresenter).startMessengerTrackerService();
        }
    }
}
