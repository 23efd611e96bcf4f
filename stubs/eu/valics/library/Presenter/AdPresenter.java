/*
 * Stand-in for the ads library's AdPresenter (not served here): it counts visits toward the
 * interstitial and notes when the app goes to the background; no banner or interstitial is shown.
 */
package eu.valics.library.Presenter;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import eu.valics.library.AppInfo;

public class AdPresenter {

    private static final int INTERSTITIAL_EVERY = 5;

    protected Context mContext;
    private AppInfo mAdAppInfo;

    public AdPresenter(Activity activity, AppInfo appInfo) {
        mContext = activity;
        mAdAppInfo = appInfo;
    }

    public void onResume() {
        int buffer = mAdAppInfo.getBufferForInterstitialAd() + 1;
        // the interstitial's turn: none is shown here, so its turn just passes
        mAdAppInfo.setBufferForInterstitialAd(buffer >= INTERSTITIAL_EVERY ? 0 : buffer);
        mAdAppInfo.setInBackground(false);
    }

    public void onPause(RelativeLayout rootView) {
        mAdAppInfo.setInBackground(true);
    }

    public void showRemovedBanner(Activity activity, RelativeLayout rootView, FrameLayout adContainer) {
    }

    public void removeBanner(RelativeLayout rootView, FrameLayout adContainer) {
    }
}
