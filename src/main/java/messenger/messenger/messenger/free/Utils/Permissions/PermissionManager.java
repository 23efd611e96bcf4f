/*
 * Wraps runtime-permission checks and requests for a single activity. It maps three request codes
 * to permission names in a SparseArray, so a code can be turned into its permission string and a
 * permission back into its code.
 */
package messenger.messenger.messenger.free.Utils.Permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

public class PermissionManager {

    public final static int MY_PERMISSIONS_GET_TASKS = 2;
    public final static int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 1;
    public final static int MY_PERMISSIONS_REQUEST_CAMERA = 0;

    public final static String GET_TASKS_PERMISSION = "android.permission.GET_TASKS";
    public final static String PACKAGE_USAGE_STATS_PERMISSION = "android.permission.PACKAGE_USAGE_STATS";
    public final static String CAMERA_PERMISSION = "android.permission.CAMERA";

    private Activity mActivity;
    /**
     * Keyed by request code; SparseArray keeps the keys sorted, so codes 0, 1 and 2 sit at
     * positions 0, 1 and 2.
     */
    private SparseArray<String> mPermissions;

    public PermissionManager(Activity context) {
        mActivity = context;
        mPermissions = new SparseArray<>();

        mPermissions.append(MY_PERMISSIONS_GET_TASKS, GET_TASKS_PERMISSION);
        mPermissions.append(MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS, PACKAGE_USAGE_STATS_PERMISSION);
        mPermissions.append(MY_PERMISSIONS_REQUEST_CAMERA, CAMERA_PERMISSION);
    }

    public boolean hasPermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(mActivity, permission);

        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The grant or denial reaches the activity's permission-result callback with this same
     * requestCode.
     */
    public void askForPermission(String permission, int requestCode) {
        // Asked again after a denial too: there is no rationale to show first.
        ActivityCompat.requestPermissions(mActivity,
                new String[]{permission},
                requestCode);
    }

    public SparseArray<String> getPermissions() {
        return mPermissions;
    }

    public int getPermissionRequestCode(String permission) {
        // indexOfValue returns a position, not a key; here they are equal because the codes 0 to 2
        // are stored in sorted order. It matches values by reference, so pass one of the constants
        // above; an unknown permission gives -1.
        return mPermissions.indexOfValue(permission);
    }

    public String getPermission(int requestCode) {
        // Returns null for a code not in the map.
        return mPermissions.get(requestCode);
    }
}
