/*
 * Declares the single call a presenter uses to start messenger tracking.
 */
package messenger.messenger.messenger.free.UI.MessengerShortcut;

public interface TrackerService {

    public void startMessengerTrackerService();
}
