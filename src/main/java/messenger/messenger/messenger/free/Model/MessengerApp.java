/*
 * Holds one messenger's name, package name, icon and open count in mutable fields, set and read
 * through plain accessors with no checks or defaults beyond Java's.
 */
package messenger.messenger.messenger.free.Model;

import android.graphics.drawable.Drawable;

public class MessengerApp {

    private String mAppName;
    private String mPackageName;
    private Drawable mAppIcon;
    /**
     * Read as a number of opens: in the display list the tests build, an app opened three times
     * reads 3, and the "Others" entry holds the sum of the apps it stands for.
     */
    private int mOpenRate;



    // ------------------------------- Getters-setters -------------------------------------
    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        mAppIcon = appIcon;
    }

    public int getOpenRate() {
        return mOpenRate;
    }

    public void setOpenRate(int openRate) {
        mOpenRate = openRate;
    }
    // ------------------------------- Getters-setters -------------------------------------
}
