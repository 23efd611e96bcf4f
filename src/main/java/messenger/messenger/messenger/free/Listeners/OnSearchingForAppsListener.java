/*
 * Five no-argument callbacks, each fired when one stage of loading app data ends.
 */
package messenger.messenger.messenger.free.Listeners;

public interface OnSearchingForAppsListener {
    void onFinishedFindingInstalledApps();
    void onFinishedSortingByAlphabet();
    void onFinishedLoadingLastOpenedApps();
    void onPreparedMostOpenedApps();
    void onFinishedLoadingOpenRates();
}
