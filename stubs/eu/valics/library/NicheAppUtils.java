/*
 * Stand-in for the ads and floating-icon library's NicheAppUtils (not served here). It keeps what
 * the app hands it; no ad service or floating icon is started.
 */
package eu.valics.library;

public class NicheAppUtils {

    public static String sInterstitialAdId;
    public static String sBannerAdId;
    public static int sFloatingIconDrawable;
    public static String sFloatingIconTitle;
    public static String sFloatingIconDescription;
    public static String sRestartPhrase;

    public static void initAds(String interstitialAdId, String bannerAdId) {
        sInterstitialAdId = interstitialAdId;
        sBannerAdId = bannerAdId;
    }

    public static void initFloatingIcon(int drawable, String title, String description, String restartPhrase) {
        sFloatingIconDrawable = drawable;
        sFloatingIconTitle = title;
        sFloatingIconDescription = description;
        sRestartPhrase = restartPhrase;
    }
}
