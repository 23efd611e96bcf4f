/*
 * A process-wide singleton that extends the library AppInfo and keeps four boolean flags in the
 * SharedPreferences file named by the inherited APP_PREFERENCIES, each under a key made by adding
 * a suffix to that name. The constructor assigns the static key strings, so they stay null until
 * get() has run once. Each setter writes its flag with commit(), which blocks until the write
 * finishes. Each getter reads its flag back with a fixed default for the case where it was never
 * written.
 */
package messenger.messenger.messenger.free;

import android.content.Context;

public class AppInfo extends eu.valics.library.AppInfo {
    /**
     * Public key names for other classes; they are assigned only inside the constructor.
     */
    public static String MOST_OPENED_NEED_UPDATE;
    public static String PACKAGE_STAT_PERMISSION;
    public static String OVERLAY_ON_M_PERMITTED;
    private static String USAGE_STATS_PERMITTED;
    private static AppInfo sAppInfo;

    private AppInfo(Context context) {
        super(context);
        MOST_OPENED_NEED_UPDATE = APP_PREFERENCIES + ".most_opened_update";
        PACKAGE_STAT_PERMISSION = APP_PREFERENCIES + ".package_stat_permission";
        OVERLAY_ON_M_PERMITTED = APP_PREFERENCIES + ".OVERLAY_ON_M_PERMITTED";
        USAGE_STATS_PERMITTED = APP_PREFERENCIES + ".USAGE_STATS_PERMITTED";
    }

    // ------------------------------- Get -------------------------------------
    public static AppInfo get(Context context) {
        if (sAppInfo == null) {
            // The application context is stored, so the singleton does not keep an Activity alive
            // for the life of the process.
            sAppInfo = new AppInfo(context.getApplicationContext());
        }
        return sAppInfo;
    }
    // ------------------------------- Get -------------------------------------



    public void setMostOpenedNeedsUpdate(boolean updateNeed){
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).edit().putBoolean(MOST_OPENED_NEED_UPDATE, updateNeed).commit();
    }

    public boolean doesMostOpenedNeedsUpdate(){
        // Defaults to true, so before the first write the most-opened data counts as needing a
        // rebuild.
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).getBoolean(MOST_OPENED_NEED_UPDATE, true);
    }


    public void setPackageStatPerm(boolean statsPermissionEnabled){
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).edit().
                putBoolean(PACKAGE_STAT_PERMISSION, statsPermissionEnabled).commit();
    }

    public boolean hasPackageStatPerm(){
        // Defaults to true when the flag has never been written.
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).getBoolean(PACKAGE_STAT_PERMISSION, true);
    }


    public void setOverlayNotPermitted(){
        // Only false can be written here, and the getter defaults to true, so the flag cannot
        // return to true through this class.
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).edit().putBoolean(OVERLAY_ON_M_PERMITTED, false).commit();
    }


    public boolean isOverlayPermitted(){
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).getBoolean(OVERLAY_ON_M_PERMITTED, true);
    }


    public void setUsageStatsPermitted(boolean permitted){
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).edit().putBoolean(USAGE_STATS_PERMITTED, permitted).commit();
    }


    public boolean getUsageStatsPermitted(){
       // Defaults to false, unlike the other three flags.
       return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE).getBoolean(USAGE_STATS_PERMITTED, false);
    }

}
