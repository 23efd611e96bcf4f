/*
 * Stand-in for the ads library's FakeSplashActivity (not served here): a plain splash screen with a
 * logo, a progress wheel and a loading text. Its ad side loads no ad: it settles once, right after
 * the first onResume, and then calls onFinished(), which closes the splash.
 */
package eu.valics.library.FakeSplashScreen;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FakeSplashActivity extends Activity {

    private LinearLayout mRootView;
    private ImageView mLogo;
    private ProgressBar mProgressBar;
    private TextView mLoadingText;
    private boolean mAdSettled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRootView = new LinearLayout(this);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setGravity(Gravity.CENTER);

        mLogo = new ImageView(this);
        mProgressBar = new ProgressBar(this);
        mLoadingText = new TextView(this);
        mLoadingText.setText("Loading...");
        mLoadingText.setGravity(Gravity.CENTER);

        mRootView.addView(mLogo);
        mRootView.addView(mProgressBar);
        mRootView.addView(mLoadingText);
        setContentView(mRootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mAdSettled) {
            mAdSettled = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onFinished();
                }
            });
        }
    }

    // ------------------------------- Look -------------------------------------
    public void setBackgroundColor(int color) {
        mRootView.setBackgroundColor(color);
    }

    public void setLogo(Drawable logo) {
        mLogo.setImageDrawable(logo);
    }

    public void setLoadingTextColor(int color) {
        mLoadingText.setTextColor(color);
    }

    public void setProgressColor(int color) {
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    // ------------------------------- Look -------------------------------------

    public void onFinished() {
        finish();
    }
}
