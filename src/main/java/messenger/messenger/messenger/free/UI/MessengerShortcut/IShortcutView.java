package messenger.messenger.messenger.free.UI.MessengerShortcut;

/**
 * Callbacks the shortcut presenter uses to drive its screen, dialog and ad banner.
 */
public interface IShortcutView {

    void showPackageStatsDisabledDialog();

    void initViews();

    void updateMostOpenedMessengers();

    void closeButtonClicked();

    void handleAdBanner();
}
