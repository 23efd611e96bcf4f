/*
 * Builds the ordered list of installed messenger apps through a chain of callbacks that each start
 * the next step. prepareMessengersData readies the most-opened data, then synchronously scans
 * installed packages against MESSENGER_PACKAGES and sorts the found labels case-insensitively.
 * Next a background task loads the last-opened names; when it finishes, apps are ordered
 * last-opened first and the rest alphabetically, and the list is handed to MessengerApps. A second
 * background task then loads the open rates, and only after it finishes is the constructor's
 * listener told the list is ready. The three lists are instance state that each step adds to.
 */
package messenger.messenger.messenger.free.Utils.DataManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import messenger.messenger.messenger.free.Listeners.OnFinishedListener;
import messenger.messenger.messenger.free.Listeners.OnSearchingForAppsListener;
import messenger.messenger.messenger.free.Model.MessengerApp;
import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.Utils.Storage.BgLoaderSaver;

public class FindAndSortMessengerApps implements OnSearchingForAppsListener {

    /**
     * Installed packages are compared with these by exact string equality, so an entry only
     * matches a package with exactly that name.
     */
    public static final String[] MESSENGER_PACKAGES = {
            "com.google.android.apps.fireball", "im.allo", "com.google.android.apps.tachyon",
            "om.glidetalk.glideapp", "com.android.mms", "com.android.email", "com.android.sms",
            "com.sec.chaton", "com.google.android.gm", "com.jb.gosms", "com.jb.gosms.aemoji",
            "com.jb.gosmspro.theme.go", "com.jb.gosms.plugin.gochat", "com.google.android.talk",
            "com.facebook.katana", "com.facebook.orca", "com.google.android.apps.messaging",
            "com.whatsapp", "com.aleskovacic.messenger", "org.telegram.messenger",
            "com.snapchat.android", "com.woow.talk", "com.bsb.hike", "com.imo.android.imoim",
            "com.kakao.talk", "jp.naver.line.android", "com.yahoo.mobile.client.android.im",
            "com.nimbuzz", "kik.android", "com.instanza.baba", "com.sgiggle.production",
            "com.icq.mobile.client", "ru.mail", "org.telegram.messenger.erick", "com.bbm",
            "com.skype.raider", "com.viber.voip", "com.tencent.mm", "com.igg.android.linkmessenger",
            "com.calea.echo", "org.thoughtcrime.securesms", "com.truecaller.messenger",
            "ironroad.vms", "org.telegram.plus", "com.xiaomi.channel", "org.kontalk",
            "com.gmessenger.gmessenger", "com.invi.android", "org.getgemsmessenger.app",
            "com.halici.pyramid", "com.smartvia.match_chn", "ms.blabber.messenger",
            "de.shapeservices.impluslite", "com.clipdis.clipdisformessenger", "com.vapc.squre",
            "com.upwork.android", "dev.de.dpag.simsme", "com.path.paperboy", "im.fsn.messenger",
            "com.ansa.messenger", "com.reelmessenger", "com.turkcell.bip", "kr.co.tictocplus",
            "com.learnanything.classmessenger", "com.keechat.client", "com.appredeem.smugchat",
            "ch.threema.app", "com.invi.messenger", "com.viettel.mocha.app", "com.vipole.client",
            "com.zohib.android", "org.apache.android.xmpp", "com.me.xapp.product.xface",
            "com.hipchat", "com.getflow.chat", "com.fourtalk.im",
            "com.abewy.android.apps.klyph.messenger", "com.liquable.nemo", "sg.bigo",
            "lifeisbetteron.com", "com.jott.android.jottmessenger", "com.unearby.sayhi",
            "com.myyearbook.m", "com.jnj.mocospace.android", "net.lovoo.android", "com.badoo.mobile",
            "com.voyager.babble", "im.dasher", "com.gowiper.android", "com.moez.QKSMS",
            "com.hejjo.app", "com.omtech.uandme", "com.cyberlink.U", "ru.st1ng.vk",
            "com.chikka.gero", "com.textmeinc.textme", "free.text.sms", "com.mplusapp",
            "com.palringo.android", "co.inbox.messenger", "com.glidetalk.glideapp",
            "com.rounds.android", "com.catfiz", "air.com.bilye.b_messenger_lite", "com.voxofon",
            "com.oovoo", "com.tuenti.messenger", "com.litebig.messenger", "mic.messenger.im",
            "com.rokoroku.lolmessengerv2", "com.azarlive.android", "com.beetalk", "com.minus.android",
            "com.chopchat.mobile", "com.tencent.mobileqqi", "com.alibaba.android.rimet",
            "com.hellochat.android"
    };

    private Context mContext;
    private PackageManager mPackageManager;
    /**
     * Filled by findMessengerApps in the order PackageManager reports packages; the sorted order
     * is built separately in mSortedMessengerApps.
     */
    private ArrayList<MessengerApp> mInstalledMessengerApps;
    /**
     * Labels of the found apps, sorted alphabetically and then used as the key to look up apps in
     * mInstalledMessengerApps.
     */
    private ArrayList<String> mInstalledMessengerAppNames;
    /**
     * Final display order, passed to MessengerApps once both sorting passes have run.
     */
    private ArrayList<MessengerApp> mSortedMessengerApps;
    private List<String> mAllMessengerPackages;
    /**
     * Called only at the very end of the chain, after the open rates have loaded.
     */
    private OnFinishedListener mOnListPreparedListener;

    //lazily created listeners for the background loads
    private OnFinishedListener mOnFinishedLoadingLastOpenedListener;
    private OnFinishedListener mOnFinishedLoadingOpenRatesListener;

    public FindAndSortMessengerApps(Context context, OnFinishedListener listener) {
        mContext = context;
        mOnListPreparedListener = listener;
        mPackageManager = mContext.getPackageManager();
        mAllMessengerPackages = Arrays.asList(MESSENGER_PACKAGES);

        mSortedMessengerApps = new ArrayList<>();
        mInstalledMessengerApps = new ArrayList<>();
        mInstalledMessengerAppNames = new ArrayList<>();
    }

    public void prepareMessengersData() {
        //first of all, we have to load and make ready to display most opened apps
        MostOpenedMessengerApps.get(mContext).makeMostOpenedAppsReadyToDisplay();

        // Called directly, so the package scan runs on the caller's thread right after the
        // most-opened data is ready.
        onPreparedMostOpenedApps();
    }

    private void findMessengerApps() {
        // Of each PackageInfo, only packageName and applicationInfo are read below.
        List<PackageInfo> packageInfos = mPackageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        for (PackageInfo packageInfo : packageInfos) {

            // Each installed package is checked against every entry in the package list, and every
            // match adds the app and its label.
            for (String messengerName : mAllMessengerPackages) {

                if (packageInfo.packageName.equals(messengerName)) {
                    MessengerApp app = createMessengerApp(packageInfo);
                    mInstalledMessengerApps.add(app);
                    mInstalledMessengerAppNames.add(app.getAppName());
                }
            }
        }

        // Runs on the same thread as the scan, so sorting always sees the complete list.
        onFinishedFindingInstalledApps();
    }

    /**
     * The icon and label come from PackageManager; the label is what later sorting and matching
     * use, not the package name.
     */
    private MessengerApp createMessengerApp(PackageInfo packageInfo) {
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        MessengerApp app = new MessengerApp();

        app.setAppIcon(mPackageManager.getApplicationIcon(appInfo));
        app.setAppName(mPackageManager.getApplicationLabel(appInfo).toString());
        app.setPackageName(packageInfo.packageName);

        return app;
    }

    private void sortMessengerAppsByAlphabet() {
        // Only the label list is sorted, not the app objects. For example, "viber", "Skype",
        // "alpha" becomes "alpha", "Skype", "viber".
        Collections.sort(mInstalledMessengerAppNames, String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Two passes: first, apps whose label matches a last-opened name are added in last-opened
     * order; second, the remaining apps are added in alphabetical label order. For example, with
     * labels A, B, C and last-opened [C], the result is C, A, B.
     */
    private void sortMessengerAppsByLastUsed() {
        //first collect last opened apps
        for (String appName : MessengerApps.get(mContext).getLastOpenedAppNames()) {
            for (MessengerApp app : mInstalledMessengerApps) {
                if (app.getAppName().equals(appName)) {
                    mSortedMessengerApps.add(app);
                }
            }
        }

        //THEN ADD ALL OTHER APPS, TO AVOID DOUBLING APPS IN LIST (CHECK IF APP IS ALREADY IN)
        boolean isInside = false;
        // isInside is reset in the else branch, so each candidate app starts unmarked.
        for (String appName : mInstalledMessengerAppNames) {
            for (MessengerApp app : mInstalledMessengerApps) {
                if (appName.equals(app.getAppName())) {

                    for (MessengerApp sortedApp : mSortedMessengerApps) {
                        // Both passes add objects taken from mInstalledMessengerApps, so an app
                        // already added in the first pass is the same object found here.
                        if (app.equals(sortedApp)) {
                            isInside = true;
                            break;
                        }
                    }

                    if (!isInside) {
                        mSortedMessengerApps.add(app);
                    } else {
                        isInside = false;
                    }
                }
            }
        }
    }

    //MOST OPENED APPS
    @Override
    public void onPreparedMostOpenedApps() {
        findMessengerApps();
    }

    //MESSENGER APPS
    @Override
    public void onFinishedFindingInstalledApps() {
        sortMessengerAppsByAlphabet();

        //We have sorted installed app list by alphabet
        onFinishedSortingByAlphabet();
    }

    //MESSENGER APPS BY ALPHABET
    @Override
    public void onFinishedSortingByAlphabet() {
        //we need to load last opened apps
        if (mOnFinishedLoadingLastOpenedListener == null) {
            // Created once per instance and reused if this step runs again.
            mOnFinishedLoadingLastOpenedListener = new OnFinishedListener() {
                @Override
                public void onFinished() {
                    onFinishedLoadingLastOpenedApps();
                }
            };
        }

        // This is load mode. The task reads the LastOpened file and passes its names to
        // MessengerApps in the background. Its callback fires after that, so
        // sortMessengerAppsByLastUsed can read those names.
        new BgLoaderSaver(mContext, mOnFinishedLoadingLastOpenedListener, BgLoaderSaver.LAST_OPENED_ADDRESS_FILE)
                .execute();
    }

    //LAST OPENED APPS
    @Override
    public void onFinishedLoadingLastOpenedApps() {
        // Depends on MessengerApps already holding the last-opened names loaded by the task
        // started in onFinishedSortingByAlphabet.
        sortMessengerAppsByLastUsed();

        //WE HAVE SORTED APPS BY LAST USED AND ALPHABET TOO
        MessengerApps.get(mContext).setMessengerApps(mSortedMessengerApps);

        //now the rates
        if (mOnFinishedLoadingOpenRatesListener == null) {
            mOnFinishedLoadingOpenRatesListener = new OnFinishedListener() {
                @Override
                public void onFinished() {
                    onFinishedLoadingOpenRates();
                }
            };
        }

        // Loads the open-rate file into MostOpenedMessengerApps; the chain ends when this task
        // calls back.
        new BgLoaderSaver(mContext, mOnFinishedLoadingOpenRatesListener, BgLoaderSaver.OPEN_RATE_ADDRESS_FILE)
                .execute();
    }

    //OPEN RATES
    @Override
    public void onFinishedLoadingOpenRates() {
        // Last step of the chain: the caller may now read the prepared lists.
        mOnListPreparedListener.onFinished();
    }
}
