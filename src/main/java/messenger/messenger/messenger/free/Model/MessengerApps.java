/*
 * A process-wide singleton that holds the current list of MessengerApp objects and a
 * most-recent-first list of app labels for recently opened apps. Callers move an app to the front
 * of the recent list by its position in the app list or by its package name. The recent list is
 * written out through BgLoaderSaver and replaced by loadLastOpenedApps, which also sets the loaded
 * flag. Entries are labels, not package names, so two apps with the same label share one entry.
 */
package messenger.messenger.messenger.free.Model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import messenger.messenger.messenger.free.Utils.Storage.BgLoaderSaver;

public class MessengerApps {


    public static final boolean EMPTY_MOST_OPENED_APPS = true;
    public static final boolean NOT_EMPTY_OPENED_APPS = false;


    private static MessengerApps sMessengerApps;

    private ArrayList<String> mLastOpenedAppsNames;
    private ArrayList<MessengerApp> mMessengerApps;
    private boolean lastOpenedAppsLoaded = false;
    private Context mContext;



    // ------------------------------- Init & Get -------------------------------------
    private MessengerApps(Context context) {
        mContext = context;
        mMessengerApps = new ArrayList<>();
        mLastOpenedAppsNames = new ArrayList<>();
    }

    public static MessengerApps get(Context context) {
        if (sMessengerApps == null) {
            sMessengerApps = new MessengerApps(context.getApplicationContext());
        }
        return sMessengerApps;
    }
    // ------------------------------- Init & Get -------------------------------------



    // ------------------------------- public getters setters -------------------------------------
    public void setMessengerApps(ArrayList<MessengerApp> messengerApps) {
        // Keeps the caller's list itself, so later changes the caller makes to it show up here
        // too.
        mMessengerApps = messengerApps;
    }

    public ArrayList<MessengerApp> getMessengerApps() {
        return mMessengerApps;
    }

    public void saveLastOpenedApps() {
        // Hands the live recent list to BgLoaderSaver for the recent-apps file; no copy is made
        // here.
        new BgLoaderSaver(mContext, BgLoaderSaver.LAST_OPENED_ADDRESS_FILE, mLastOpenedAppsNames)
                .execute();
    }

    public void loadLastOpenedApps(ArrayList<String> lastOpenedApps) {
        mLastOpenedAppsNames = lastOpenedApps;
        // Once set, the flag stays true because nothing in this class resets it.
        lastOpenedAppsLoaded = true;
    }

    public void addLastOpenedAppName(int pos) {
        // pos must be a valid index into mMessengerApps, otherwise get() throws
        // IndexOutOfBoundsException.
        String appName = mMessengerApps.get(pos).getAppName();

        // If the app is already in the list, remove it so it can be added to the front
        int idToRemove = -1;

        // The scan runs to the end, so if duplicates exist only the last match is removed.
        for(int i = 0; i < mLastOpenedAppsNames.size(); i++){
            String s = mLastOpenedAppsNames.get(i);
            if(s.equals(appName)){
                idToRemove = i;
            }
        }

        if(idToRemove != -1){
            mLastOpenedAppsNames.remove(idToRemove);
        }

        // Example: with ["A", "B"], opening B removes index 1 and inserts at 0, giving ["B", "A"].
        mLastOpenedAppsNames.add(0, appName);
    }

    public void addLastOpenedAppName(String packageName) {
        // An uninstalled package resolves to "(unknown)", which is then stored and moved like any
        // real label.
        String appName = getAppName(mContext, packageName);

        // If the app is already in the list, remove it so it can be added to the front
        int idToRemove = -1;

        for(int i = 0; i < mLastOpenedAppsNames.size(); i++){
            String s = mLastOpenedAppsNames.get(i);
            if(s.equals(appName)){
                idToRemove = i;
            }
        }

        if(idToRemove != -1){
            mLastOpenedAppsNames.remove(idToRemove);
        }

        mLastOpenedAppsNames.add(0, appName);
    }

    public ArrayList<String> getLastOpenedAppNames() {
        return mLastOpenedAppsNames;
    }


    public boolean isLastOpenedAppsLoaded() {
        return lastOpenedAppsLoaded;
    }

    // ------------------------------- public getters setters -------------------------------------


    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        // Falls back to the literal "(unknown)" when the package manager does not know the
        // package.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }
}
