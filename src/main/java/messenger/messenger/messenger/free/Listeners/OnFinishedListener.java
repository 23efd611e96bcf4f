/*
 * Callback with no arguments that signals some operation has completed.
 */
package messenger.messenger.messenger.free.Listeners;

public interface OnFinishedListener {

    void onFinished();
}
