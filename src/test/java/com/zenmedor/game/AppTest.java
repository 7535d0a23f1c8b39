/*
 * Checks app start, the game screen and its app open ad by building the manifest's Application and
 * ZenmedorUnity under Robolectric. The static helpers here are shared with AdsTest: count matches
 * whole log messages under a tag, idle runs what is due on the main looper, and watch moves the
 * looper's clock by FullScreenAd.VIEW_MILLIS so a playing ad is watched and closed. Launching runs
 * setup and then idle, so the app open ad's load answer arrives and its show begins before each
 * test checks anything.
 */
package com.zenmedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewFactory;

import com.google.android.gms.ads.FullScreenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** App start, game screen and app open ad, run as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static long count(String tag, String message) {
        // Matches the whole message with equals, so a line with extra text is not counted.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }

    static void idle() {
        // Runs only tasks that are due now; the stub's delayed close after VIEW_MILLIS stays
        // queued until watch moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the viewer watch a showing ad to the end. */
    static void watch() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FullScreenAd.VIEW_MILLIS));
    }

    private static ActivityController<ZenmedorUnity> launch() {
        ActivityController<ZenmedorUnity> controller = Robolectric.buildActivity(ZenmedorUnity.class).setup();
        idle();
        return controller;
    }

    private static int contentViews(ActivityController<ZenmedorUnity> controller) {
        // 1 is the player view alone; 2 means the overlay shown with the app open ad is still on
        // top of it.
        return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void appStartReadsManifestAndStartsAnalytics() {
        assertEquals("Google", Config.channel);
        assertEquals("YOUR_AD_OPEN_ID", Config.AD_OPEN_ID);
        assertEquals("YOUR_AD_INTERSTITIAL_ID", Config.AD_Interstitial_ID);
        assertEquals("YOUR_AD_REWARDED_VIDEO_ID", Config.AD_RewardedVideo_ID);
        assertFalse(Config.isDebug);
        assertTrue(Config.isPortrait);
        assertEquals(1, count("AthenaAnalytics", "init channel:Google appId:4987"));
    }

    @Test
    public void otherProcessGetsWebViewSuffixAndEmptyChannelStartsAnalyticsAsGoogle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channel", "");
        ShadowApplication.setProcessName("com.zenmedor.game:ads");
        app.onCreate();
        assertEquals("com.zenmedor.game:ads",
                ReflectionHelpers.callStaticMethod(WebViewFactory.class, "getDataDirectorySuffix"));
        assertEquals("", Config.channel);
        assertEquals(1, count("AthenaAnalytics", "init channel:google appId:4987"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void gameScreenShowsPlayerForcesPortraitAndSetsRemoteDefaults() {
        ZenmedorUnity activity = launch().get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        assertEquals(60, remoteConfig.getLong("Timing_bcf_gg"));
        assertEquals(60, remoteConfig.getLong("Timing_bcf_cy"));
        assertEquals("true", remoteConfig.getString("isShowAds"));
        // The remote config stub's fetchAndActivate always answers false, hence "updated: false".
        assertEquals(1, count("ZenmedorUnity", "Config params updated: false"));
    }

    @Test
    public void landscapeGameForcesLandscapeOnPortraitDevice() {
        Config.isPortrait = false;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launch().get().getRequestedOrientation());
    }

    @Test
    public void appOpenAdShowsOverOverlayOnceAndNotAgainWithin30s() {
        ActivityController<ZenmedorUnity> controller = launch();
        assertEquals(1, count("ZenmedorUnity", "onAdShowedFullScreenContent."));
        assertEquals(2, contentViews(controller));
        watch();
        assertEquals(1, count("ZenmedorUnity", "onAdDismissedFullScreenContent."));
        assertEquals(1, contentViews(controller));
        controller.pause().stop().start();
        idle();
        assertEquals(1, count("ZenmedorUnity", "app open time < 30s."));
        assertEquals(1, count("ZenmedorUnity", "onAdShowedFullScreenContent."));
    }

    @Test
    public void appOpenAdFailingToShowRemovesOverlay() {
        // The show fails instead of playing, and the failure path still removes the overlay,
        // leaving only the player.
        FullScreenAd.failNextShow = true;
        ActivityController<ZenmedorUnity> controller = launch();
        assertEquals(1, contentViews(controller));
        assertEquals(0, count("ZenmedorUnity", "onAdShowedFullScreenContent."));
    }

    @Test
    public void appOpenAdPendingWhenGameScreenPausesIsNotShown() {
        // Pausing before idle means the load answer arrives after the screen has paused, so the ad
        // is logged as not needed and never shown.
        Robolectric.buildActivity(ZenmedorUnity.class).create().start().resume().pause();
        idle();
        assertEquals(1, count("ZenmedorUnity", "needShow:false"));
        assertEquals(0, count("ZenmedorUnity", "Will show ad."));
    }
}
