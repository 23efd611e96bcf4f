/*
 * A singleton map from package name to a count of consecutive checks in which that package was not
 * the top package. addPreviousApp starts or restarts an entry at 0. Each call to isInOpenedApp
 * resets the matching entry to 0 and either raises or drops every other entry. It returns whether
 * topPackage is one of the tracked packages.
 */
package messenger.messenger.messenger.free.Model;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PreviousOpenedApps {
    private Context mContext;
    private static PreviousOpenedApps sPreviousOpenedApps;

    private HashMap<String, Integer> mPreviousAppsMap;

    private static final String TAG = "LOCKER_SERVICE_PREViOUS";

    // ------------------------------- Init & Get -------------------------------------
    private PreviousOpenedApps(Context context) {
        mContext = context;
        mPreviousAppsMap = new HashMap<>();
    }

    public static PreviousOpenedApps get(Context context) {
        if (sPreviousOpenedApps == null) {
            sPreviousOpenedApps = new PreviousOpenedApps(context.getApplicationContext());
        }
        return sPreviousOpenedApps;
    }
    // ------------------------------- Init & Get -------------------------------------



    // ------------------------------- Getters-setters -------------------------------------
    public HashMap<String, Integer> getPreviousAppsMap(){
        return mPreviousAppsMap;
    }

    public void addPreviousApp(String packageName){
        // Adding a package that is already tracked resets its count to 0.
        mPreviousAppsMap.put(packageName, 0);
    }
    // ------------------------------- Getters-setters -------------------------------------


    // ------------------------------- Check app in opened -------------------------------------
    public boolean isInOpenedApp(String topPackage) {
        boolean isInOpenedApp = false;
        Iterator<Map.Entry<String, Integer>> itr = mPreviousAppsMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, Integer> pair = itr.next();

            // A null topPackage returns false on the first entry, before any count is changed; an
            // empty map also returns false.
            if(topPackage == null){
                return isInOpenedApp;
            }

            if(topPackage.equals(pair.getKey())){
                pair.setValue(0);
                isInOpenedApp = true;

                if(mPreviousAppsMap.size() == 0){
                    return isInOpenedApp;
                }
            }else{
                int secondsInBg = pair.getValue();

                // Example: a count goes from 0 to 4 over four misses, and the fifth miss removes
                // the entry.
                if(secondsInBg >= 4){
                    // Removing through the iterator lets the loop keep going without a
                    // ConcurrentModificationException.
                    itr.remove();
                }else{
                    pair.setValue(secondsInBg + 1);
                }
            }

            Log.d(TAG, pair.getKey() + " = " + pair.getValue());
        }

        return isInOpenedApp;
    }
    // ------------------------------- Check app in opened -------------------------------------

}
