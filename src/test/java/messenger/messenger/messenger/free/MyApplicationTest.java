/*
 * Checks that Robolectric builds the application as MyApplication, that startup copies the ad unit
 * ids, floating icon drawable, title, description and restart phrase into NicheAppUtils' static
 * fields, and that the package's launch intent resolves to ShorcutActivity.
 */
package messenger.messenger.messenger.free;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.valics.library.NicheAppUtils;
import messenger.messenger.messenger.free.UI.MessengerShortcut.ShorcutActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void applicationHandsTheAdAndFloatingIconSettingsOnAndLaunchesTheShortcuts() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);

        // Each static is compared with the current resource value, so changing a string resource
        // does not break the test, while a field left unset does.
        assertEquals(app.getString(R.string.interstitial_ad_id), NicheAppUtils.sInterstitialAdId);
        assertEquals(app.getString(R.string.banner_ad_id), NicheAppUtils.sBannerAdId);
        assertEquals(R.drawable.floating_app_icon_messenger, NicheAppUtils.sFloatingIconDrawable);
        assertEquals(app.getString(R.string.floating_icon_title), NicheAppUtils.sFloatingIconTitle);
        assertEquals(app.getString(R.string.floating_icon_description), NicheAppUtils.sFloatingIconDescription);
        assertEquals(app.getString(R.string.restart_phrase), NicheAppUtils.sRestartPhrase);

        // The launch intent comes from the manifest's launcher filter, so this fails if the
        // launcher entry moves to another activity.
        assertEquals(ShorcutActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
    }
}
