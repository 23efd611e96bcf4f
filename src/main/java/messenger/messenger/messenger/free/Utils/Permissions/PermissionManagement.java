/*
 * Contract for reacting to permission results by request code and for starting permission requests
 * and checks.
 */
package messenger.messenger.messenger.free.Utils.Permissions;

public interface PermissionManagement {

    void permissionGranted(int requestCode);
    void permissionDenied(int requestCode);
    void tryToGetPermissionGranted(String permission);
    void checkNeededPermissions();
}
