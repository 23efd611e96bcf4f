/*
 * A singleton that counts how often each app is opened and turns those counts into a list for
 * display. Each record is a string "label:package:count", and the list is kept in descending order
 * of count. appendMostOpenedApps loads the list from DataStorage on first use, increments or adds
 * the opened app, moves it up past lower counts, saves it through BgLoaderSaver and marks the
 * AppInfo flag stale. makeMostOpenedAppsReadyToDisplay rebuilds the display list only when it is
 * missing or the flag is set. The rebuild keeps the first four parsable records as MessengerApp
 * objects, sums the rest into one "Others" entry and then clears the flag.
 */
package messenger.messenger.messenger.free.Model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import messenger.messenger.messenger.free.AppInfo;
import messenger.messenger.messenger.free.Utils.Storage.BgLoaderSaver;
import messenger.messenger.messenger.free.Utils.Storage.DataStorage;

public class MostOpenedMessengerApps {
    private static MostOpenedMessengerApps sMostOpenedMessengerApps;
    private Context mContext;
    private AppInfo mAppInfo;

    // Stores information about most openedMessengerApps
    private ArrayList<String> mMostOpenedAppsInStringArray;
    /**
     * Null until the first rebuild; after that it is cleared and refilled in place, so a reference
     * a caller already holds sees the new contents.
     */
    private ArrayList<MessengerApp> mMostOpenedReadyToDisplay;

    // Contains total openrate for all apps
    private int mTotalOpenRate = 0;



    // ------------------------------- Init & Get -------------------------------------
    private MostOpenedMessengerApps(Context context) {
        mContext = context;
        mAppInfo = AppInfo.get(mContext);
    }

    public static MostOpenedMessengerApps get(Context context) {
        if (sMostOpenedMessengerApps == null) {
            sMostOpenedMessengerApps = new MostOpenedMessengerApps(context.getApplicationContext());
        }
        return sMostOpenedMessengerApps;
    }
    // ------------------------------- Init & Get -------------------------------------



    // ------------------------------- Most opened data append & Make ready to display -------------------------------------
    public void initMostOpenedApps(ArrayList<String> mostOpenedApps){
        // Adopts the caller's list itself, replacing any list loaded before.
        mMostOpenedAppsInStringArray = mostOpenedApps;

        for(String s: mMostOpenedAppsInStringArray){
            String[] tokens = s.split(":");

            // split drops trailing empty strings, so tokens has length 0 only for a record made
            // only of colons, such as "::".
            if(tokens.length < 1){
                mMostOpenedAppsInStringArray.remove(s);
            }
        }
    }

    public void appendMostOpenedApps(String topPackage) {
        // The list must be loaded before it is updated and saved after the update; setting the
        // flag makes the next display request rebuild.
        getReadyMostOpenedInStringArray();
        updateMostOpenedAppsInStringArray(topPackage);
        saveMostOpenedAppsStringArray();
        mAppInfo.setMostOpenedNeedsUpdate(true);
    }


    public void makeMostOpenedAppsReadyToDisplay(){
        // Rebuilds on the first request and after any append; otherwise the cached display list is
        // reused.
        if(mMostOpenedReadyToDisplay == null || mAppInfo.doesMostOpenedNeedsUpdate()){
            if (mMostOpenedAppsInStringArray == null) {
                loadMostOpenedAppsInStringArray();
            }
            prepareMostOpenedAppsToDisplay();
        }
    }

    public ArrayList<MessengerApp> getMostOpenedAppsToDisplay(){
        return mMostOpenedReadyToDisplay;
    }
    // ------------------------------- Most opened data append & Make ready to display -------------------------------------



    // ------------------------------- Update Most opened data in string array -------------------------------------
    private void getReadyMostOpenedInStringArray(){
        if (mMostOpenedAppsInStringArray == null) {
            loadMostOpenedAppsInStringArray();
        }
    }


    private void loadMostOpenedAppsInStringArray() {
        // Reads the stored records from the open-rate file in the BgLoaderSaver directory.
        mMostOpenedAppsInStringArray =
                DataStorage.get(mContext).getDataList(BgLoaderSaver.DIR_NAME, BgLoaderSaver.OPEN_RATE_ADDRESS_FILE);
    }


    private void updateMostOpenedAppsInStringArray(String messengerPackage) {
        // Records are matched by label, so the label lookup decides which record gets the count.
        String appName = MessengerApps.getAppName(mContext, messengerPackage);
        int pos = getPosOfTopPackage(appName);

        // A new record starts at count 1, the lowest count any record can have, so adding it at
        // the end keeps the descending order.
        if (isPackageAlreadyInStringArray(pos)) {
            increaseOpenRateOfItem(pos);
            sortMostOpenedAppsStringArray(pos);
        } else {
            addNewItemToMostOpenedAppsStringArray(appName, messengerPackage);
        }
    }


    private int getPosOfTopPackage(String appName){
        int pos = -1;
        for(int i = 0; i < mMostOpenedAppsInStringArray.size(); i++){
            // Only the label field is compared; the package and count fields are ignored.
            String appNameInJson = mMostOpenedAppsInStringArray.get(i).split(":")[0];
            if(appName.equals(appNameInJson)){
                pos = i;
                break;
            }
        }
        return pos;
    }


    private boolean isPackageAlreadyInStringArray(int pos){
        return !(pos == -1);
    }


    private void increaseOpenRateOfItem(int pos){
        String[] tokens = mMostOpenedAppsInStringArray.get(pos).split(":");
        // The record must have a third field that parses as an int, or this throws.
        int increasedOpenRate = Integer.parseInt(tokens[2]) + 1;

        // The record is replaced at the same index, so its position changes only in the sort step.
        mMostOpenedAppsInStringArray.remove(pos);
        mMostOpenedAppsInStringArray.add(pos, formatMostOpenedAppToFitStringArray(tokens[0], tokens[1], increasedOpenRate));
    }


    private void addNewItemToMostOpenedAppsStringArray(String messengerAppName, String messengerAppPackage){
        mMostOpenedAppsInStringArray.add(formatNewAppToFitMostOpenedStringArray(messengerAppName, messengerAppPackage));
    }


    private void sortMostOpenedAppsStringArray(int pos){
        int newPos = getNewPos(pos);

        if(!(newPos == pos)){
            // Inserting at newPos, which is below pos, shifts the old copy to pos + 1, which is
            // why that index is removed. Example: counts [5, 3, 3] with the last raised to 4 give
            // newPos 1, then [5, 4, 3, 4], then [5, 4, 3].
            String appToMove = mMostOpenedAppsInStringArray.get(pos);

            mMostOpenedAppsInStringArray.add(newPos, appToMove);
            mMostOpenedAppsInStringArray.remove(pos + 1);
        }
    }


    private int getNewPos(int pos){
        // getting newOpenRate of newly opened App
        String[] tokens = mMostOpenedAppsInStringArray.get(pos).split(":");
        int newOpenRate = Integer.parseInt(tokens[2]);

        int newPos = pos;
        // Walks toward the front while the earlier count is strictly lower; an equal count stops
        // the walk, so among ties the earlier record stays ahead.
        for(int i = pos - 1; i >= 0; i--){
            String[] appTokens = mMostOpenedAppsInStringArray.get(i).split(":");

            if(Integer.parseInt(appTokens[2]) >= newOpenRate){
                break;
            }

            // update position
            newPos = i;
        }

        return newPos;
    }


    private String formatMostOpenedAppToFitStringArray(String appName, String appPackage, int openRate) {
        return appName + ":" + appPackage + ":" + openRate;
    }


    private String formatNewAppToFitMostOpenedStringArray(String appName, String appPackage) {
        return appName + ":" +  appPackage + ":" + Integer.toString(1);
    }


    private void saveMostOpenedAppsStringArray(){
        new BgLoaderSaver(mContext, BgLoaderSaver.OPEN_RATE_ADDRESS_FILE, mMostOpenedAppsInStringArray).execute();
    }
    // ------------------------------- Update Most opened data in string array -------------------------------------



    // ------------------------------- Most opened data prepare for display -------------------------------------
    private void prepareMostOpenedAppsToDisplay(){
        //converting stored strings to MessengerApp
        MessengerApp others = new MessengerApp();
        others.setAppName("Others");
        int othersOpenRate = 0;

        // j is the cutoff for individual entries; it grows by one for each unparsable record, so
        // four parsable records are still shown.
        int j = 4;
        int mostOpenedAppsInStringArraySize = mMostOpenedAppsInStringArray.size();

        initClearMostOpenedReadyToDisplay();

        for(int i = 0; i < mostOpenedAppsInStringArraySize; i++){
            if(i < j){
                MessengerApp app = createMostOpenedFromString(mMostOpenedAppsInStringArray.get(i));

                if(app != null){
                    mMostOpenedReadyToDisplay.add(app);
                    // The total counts every record, including those summed into Others. Example:
                    // counts [9, 7, 5, 3, 2, 1] show four apps, give Others a count of 3 and a
                    // total of 27.
                    mTotalOpenRate += app.getOpenRate();
                }else{
                    j++;
                }
            }else{
                String[] tokens = mMostOpenedAppsInStringArray.get(i).split(":");

                // A record with a single field adds nothing to the counts.
                if(tokens.length > 1){
                    int appOpenRate = Integer.parseInt(tokens[2]);
                    othersOpenRate += appOpenRate;
                    mTotalOpenRate += appOpenRate;
                }

                // Others is added once, at the last record, and only if that record lies past the
                // cutoff, so four or fewer records produce no Others entry.
                if(isLastMostOpenedApp(i, mostOpenedAppsInStringArraySize - 1)) {
                    others.setOpenRate(othersOpenRate);
                    mMostOpenedReadyToDisplay.add(others);
                }

            }
        }

        // Clearing the flag lets later display requests reuse this list until the next append.
        mAppInfo.setMostOpenedNeedsUpdate(false);
    }


    private void initClearMostOpenedReadyToDisplay(){
        if(mMostOpenedReadyToDisplay == null){
            mMostOpenedReadyToDisplay = new ArrayList<>();
        }else{
            mMostOpenedReadyToDisplay.clear();
        }
        // The total is reset here because the loop only adds to it.
        mTotalOpenRate = 0;
    }


    private MessengerApp createMostOpenedFromString(String appInString){
        String[] tokens = appInString.split(":");
        MessengerApp app = new MessengerApp();

        // A record without a package field yields null, and the caller then widens the cutoff.
        if(tokens.length > 1){
            app.setAppName(tokens[0]);
            app.setPackageName(tokens[1]);

            try {
                final PackageManager packageManager = mContext.getPackageManager();

                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
                app.setAppIcon(packageManager.getApplicationIcon(applicationInfo));

            } catch (final PackageManager.NameNotFoundException e) {
                // An uninstalled package leaves the icon unset, but the app is still returned and
                // displayed.
                e.printStackTrace();
            }

            app.setOpenRate(Integer.parseInt(tokens[2]));
        }else{
            app = null;
        }

        return app;
    }

    private boolean isLastMostOpenedApp(int iterator, int size){
        return iterator == size;
    }
    // ------------------------------- Most opened data prepare for display -------------------------------------



    // ------------------------------- Getters -------------------------------------
    public int getTotalOpenRate(){
        // Reflects the last rebuild and is zero before the first one.
        return mTotalOpenRate;
    }
    // ------------------------------- Getters -------------------------------------
}
