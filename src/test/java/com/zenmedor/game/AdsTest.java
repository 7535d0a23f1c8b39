/*
 * Drives the game screen's interstitial, rewarded and toast calls under Robolectric and checks
 * them only through the log lines, Unity messages and toasts they leave. Each test launches the
 * activity, lets the app open ad play out, then calls load and show methods; idle runs callbacks
 * already posted to the main looper, while watch also moves the clock far enough for a shown ad to
 * be watched and closed. Counts come from AppTest.count, so they include lines logged during the
 * launch. Some tests assign static Config fields or replace the shared remote config defaults.
 */
package com.zenmedor.game;

import static com.zenmedor.game.AppTest.count;
import static com.zenmedor.game.AppTest.idle;
import static com.zenmedor.game.AppTest.watch;
import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import com.google.android.gms.ads.FullScreenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The ad jobs the game's scripts call on the running game screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final String TAG = "ZenmedorUnity";
    /**
     * The line the UnityPlayer stub logs for UnitySendMessage("HuaweiManager", "SuccessReward",
     * "1"); the "0" form is what a failed rewarded show is expected to send.
     */
    private static final String REWARD = "UnitySendMessage HuaweiManager.SuccessReward(1)";
    private static final String NO_REWARD = "UnitySendMessage HuaweiManager.SuccessReward(0)";

    /** Launches the game screen and lets the app open ad play out. */
    private static ZenmedorUnity launch() {
        ZenmedorUnity activity = Robolectric.buildActivity(ZenmedorUnity.class).setup().get();
        // Without this the app open ad from the launch would still be showing when a test starts
        // its own ads.
        watch();
        return activity;
    }

    private static void setRemote(String isShowAds, int timingGoogle) {
        // setDefaultsAsync replaces the whole map, so every key the app reads is set here each
        // time and Timing_bcf_cy stays 60.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Map.of("Timing_bcf_gg", timingGoogle, "Timing_bcf_cy", 60, "isShowAds", isShowAds));
    }

    @Test
    public void interstitialLoadedThenShownIsReplacedAfterClose() {
        ZenmedorUnity activity = launch();
        activity.LoadInterstitial();
        idle();
        activity.ShowInterstitial();
        watch();
        assertEquals(1, count(TAG, "The ad was shown."));
        assertEquals(1, count(TAG, "The ad was dismissed."));
        assertEquals(2, count(TAG, "InterstitialAd onAdLoaded"));
    }

    @Test
    public void interstitialWaitsForTheChannelsRemoteTiming() throws InterruptedException {
        ZenmedorUnity activity = launch();
        activity.LoadInterstitial();
        idle();
        activity.ShowInterstitial();
        watch();
        // A second show right after the first is refused under the default timing of 60. With the
        // Google timing at 0 it is still refused while the channel is Huawei, and only after
        // switching back to Google does the pause variant show.
        activity.ShowInterstitial();
        assertEquals(1, count(TAG, "ShowInterstitial it is not time!"));
        setRemote("true", 0);
        Config.channel = "Huawei";
        activity.ShowInterstitial();
        assertEquals(2, count(TAG, "ShowInterstitial it is not time!"));
        Config.channel = "Google";
        // Lets some real time pass after the last show before the check against a zero timing.
        Thread.sleep(2);
        activity.ShowInterstitialNewImplPause();
        idle();
        assertEquals(2, count(TAG, "The ad was shown."));
    }

    @Test
    public void interstitialShowWithNoneLoadedLoadsAndFailedLoadLetsNextGo() {
        ZenmedorUnity activity = launch();
        Config.AD_Interstitial_ID = "";
        activity.ShowInterstitial();
        idle();
        assertEquals(1, count(TAG, "No ad unit id."));
        Config.AD_Interstitial_ID = "YOUR_AD_INTERSTITIAL_ID";
        activity.ShowInterstitial();
        idle();
        assertEquals(1, count(TAG, "InterstitialAd onAdLoaded"));
        assertEquals(0, count(TAG, "The ad was shown."));
    }

    @Test
    public void rewardedAdWatchedSendsOneOnceAndLoadsNext() {
        ZenmedorUnity activity = launch();
        activity.ShowRewardVideoAd();
        watch();
        assertEquals(1, count("Unity", REWARD));
        assertEquals(0, count("Unity", NO_REWARD));
        assertEquals(2, count(TAG, "RewardedAd onAdLoaded"));
    }

    @Test
    public void rewardedFailedShowSendsZeroAndShowWithNoneLoadedToastsAndLoads() {
        ZenmedorUnity activity = launch();
        // The first show fails only once the looper runs, but it has already used up the loaded
        // ad, so the second call at once finds none and toasts.
        FullScreenAd.failNextShow = true;
        activity.ShowRewardVideoAd();
        activity.ShowRewardVideoAd();
        assertEquals("AD is not ready!", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(1, count("Unity", NO_REWARD));
        assertEquals(0, count("Unity", REWARD));
        assertEquals(2, count(TAG, "RewardedAd onAdLoaded"));
    }

    @Test
    public void adsOffWhenRemoteListsThisVersion() {
        ZenmedorUnity activity = launch();
        for (String versions : new String[] {"1.0", "0.9,1.0"}) {
            setRemote(versions, 60);
            activity.LoadInterstitial();
            activity.ShowRewardVideoAd();
            watch();
        }
        assertEquals(0, count(TAG, "InterstitialAd onAdLoaded"));
        assertEquals(0, count("Unity", REWARD));
        assertEquals(0, ShadowToast.shownToastCount());
        setRemote("0.9,1.0.1", 60);
        activity.ShowRewardVideoAd();
        watch();
        assertEquals(1, count("Unity", REWARD));
    }

    @Test
    public void debugToastShowsOnlyWhenAdDebugIsSet() {
        ZenmedorUnity activity = launch();
        activity.showToast("hidden", Toast.LENGTH_SHORT);
        Config.isDebug = true;
        activity.showToast("shown", Toast.LENGTH_SHORT);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
    }
}
