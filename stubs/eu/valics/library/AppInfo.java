/*
 * Stand-in for the ads and floating-icon library's AppInfo (not served here), written from this
 * project's callers. The settings it keeps are real, in SharedPreferences; no ad is ever shown.
 */
package eu.valics.library;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

public class AppInfo {

    private static final String FIRST_RUN = "first_run";
    private static final String IN_BACKGROUND = "in_background";
    private static final String INTERSTITIAL_BUFFER = "interstitial_buffer";
    private static AppInfo sAppInfo;

    protected String APP_PREFERENCIES;
    protected Context mContext;

    public AppInfo(Context context) {
        mContext = context;
        APP_PREFERENCIES = context.getPackageName() + ".preferences";
    }

    public static AppInfo get(Context context) {
        if (sAppInfo == null) {
            sAppInfo = new AppInfo(context.getApplicationContext());
        }
        return sAppInfo;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE);
    }

    // ------------------------------- Runs -------------------------------------
    public boolean isFirstRun() {
        return getPreferences().getBoolean(FIRST_RUN, true);
    }

    public void wasFirstRun() {
        getPreferences().edit().putBoolean(FIRST_RUN, false).commit();
    }

    public boolean wasInBackground() {
        return getPreferences().getBoolean(IN_BACKGROUND, false);
    }

    public void setInBackground(boolean inBackground) {
        getPreferences().edit().putBoolean(IN_BACKGROUND, inBackground).commit();
    }
    // ------------------------------- Runs -------------------------------------



    // ------------------------------- Interstitial -------------------------------------
    public boolean isShowingInterstitialAd() {
        return false;
    }

    public int getBufferForInterstitialAd() {
        return getPreferences().getInt(INTERSTITIAL_BUFFER, 0);
    }

    public void setBufferForInterstitialAd(int buffer) {
        getPreferences().edit().putInt(INTERSTITIAL_BUFFER, buffer).commit();
    }
    // ------------------------------- Interstitial -------------------------------------



    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
