/*
 * Splash screen that rebuilds the messenger data with FindAndSortMessengerApps and lets the
 * superclass finish only once the data, and an ad when one is expected, are ready.
 */
package messenger.messenger.messenger.free.UI;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;

import eu.valics.library.FakeSplashScreen.FakeSplashActivity;

import messenger.messenger.messenger.free.AppInfo;
import messenger.messenger.messenger.free.Listeners.OnFinishedListener;
import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.Utils.DataManager.FindAndSortMessengerApps;

public class SplashActivity extends FakeSplashActivity {

    private static final String TAG = "BG_AD";

    /**
     * adReady starts true and is cleared in onResume when the interstitial buffer is 4 or more.
     */
    private boolean adReady = true;
    private boolean dataReady = false;
    private int adLoadedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLogo(ContextCompat.getDrawable(this, R.drawable.icon_loading));
        setLoadingTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setProgressColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppInfo.get(this).getBufferForInterstitialAd() >= 4) {
            adReady = false;
        }
        // The listener sets dataReady before calling onFinished, so that call sees the data as
        // ready.
        if (!dataReady || AppInfo.get(this).doesMostOpenedNeedsUpdate()) {
            new FindAndSortMessengerApps(this, new OnFinishedListener() {
                @Override
                public void onFinished() {
                    dataReady = true;
                    SplashActivity.this.onFinished();
                }
            }).prepareMessengersData();
        } else {
            dataReady = true;
        }
    }

    /**
     * With data and ad ready it finishes at once. A call before the data is ready marks the ad
     * ready, so the later data callback finishes. With data ready but no ad, the first call only
     * counts and the second finishes. For example, with a buffer of 5, adReady is false, so the
     * data callback raises adLoadedCount to 1 and the next call finishes.
     */
    @Override
    public void onFinished() {
        if (dataReady && adReady) {
            super.onFinished();
        } else if (!dataReady) {
            adReady = true;
        } else if (adLoadedCount > 0) {
            super.onFinished();
        } else {
            adLoadedCount++;
        }
    }


}
