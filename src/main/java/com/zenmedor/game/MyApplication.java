/*
 * Bootstraps the process and shows app open ads when the app comes to the foreground. onCreate
 * loads manifest meta-data into Config, starts analytics and the Mobile Ads SDK, and registers
 * itself for activity lifecycle callbacks. Those callbacks count started activities: the first
 * start asks the inner AppOpenAdManager to show an ad once, and pausing the game activity
 * withdraws that request. AppOpenAdManager shares its flags, timestamps and loaded ad across
 * loadAd, showAd and the SDK callbacks, loading on demand and showing either at once or when a
 * quick load finishes.
 */
package com.zenmedor.game;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.transsion.ga.AthenaAnalytics;

import java.util.Date;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ZenmedorUnity";
    /**
     * Created at the end of onCreate. It exists before any activity start callback can reach
     * onActivityStarted.
     */
    private AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run first: the channel read below and every later ad load use the Config values it
        // fills in.
        parseBuildConfig();
        // On API 28 and above, WebView data cannot be shared between processes of one app. So any
        // process other than the main one, whose name equals the package name, gets its own data
        // directory suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            String packageName = getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        Log.i(TAG, "onCreate");
        String channelStr = Config.channel;
        // An empty channel from the meta-data falls back to "google" for analytics only;
        // Config.channel itself is not changed.
        if (channelStr=="" || channelStr.length()<=0){
            channelStr = "google";
        }
        AthenaAnalytics.init(this, channelStr, 4987, false, true);
        // Registering here, before any activity starts, keeps activityCount in step from the very
        // first onActivityStarted.
        registerActivityLifecycleCallbacks(this);
        // The completion listener is empty, so ad loads do not wait for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        appOpenAdManager = new AppOpenAdManager();
    }

    /**
     * Copies manifest meta-data into Config. A missing key gives null from getString and false
     * from getBoolean. If the application has no meta-data bundle, the first access throws. The
     * exception is logged, and every Config field keeps its current value.
     */
    private void parseBuildConfig(){
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Config.channel = appInfo.metaData.getString("channel");
            Config.appid = appInfo.metaData.getString("AD_APPID");
            Config.appKey = appInfo.metaData.getString("AD_KEY");
            Config.AD_OPEN_ID = appInfo.metaData.getString("AD_OPENID");
            Config.AD_BANNER_ID = appInfo.metaData.getString("AD_BANNERID");

            Config.AD_Interstitial_ID = appInfo.metaData.getString("AD_INSERTID");
            Config.AD_RewardedVideo_ID = appInfo.metaData.getString("AD_VIDEOID");
            Config.isDebug = appInfo.metaData.getBoolean("AD_DEGUG");
            Config.isPortrait = appInfo.metaData.getBoolean("screenOrientation");
        }catch (Exception e){
            Log.e(TAG, "", e);
        }
    }

    /**
     * Number of activities started but not yet stopped. It moves from 0 to 1 when the app comes to
     * the foreground.
     */
    int activityCount = 0;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        // Only the 0-to-1 transition triggers an ad. Switching between activities of a running app
        // does not, because the next one starts before the previous one stops.
        if(activityCount == 1) {
            appOpenAdManager.showAdOnce(activity);
        }
    }
    @Override
    public void onActivityResumed(Activity activity) { }
    @Override
    public void onActivityPaused(Activity activity) {
        // Leaving the game activity clears the pending request, so an ad that finishes loading
        // later is not shown over another screen.
        if (activity instanceof ZenmedorUnity){
            appOpenAdManager.cancelShowAd();
        }
    }
    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override
    public void onActivityDestroyed(Activity activity) { }



    /** Inner class that loads and shows app open ads. */
    private class AppOpenAdManager {
        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private long loadTime = 0, loadStartTime = 0, lastCloseTime = 0;
        private static final String LOG_TAG = "ZenmedorUnity";
        /**
         * Set by showAdOnce and cleared by cancelShowAd or by a successful show. It lets a load
         * that completes later still decide whether to display.
         */
        private boolean needShow = false;
        // Hold a reference to the loaded app open ad instance.
        private AppOpenAd appOpenAd = null;
        /**
         * Guards against overlapping requests; cleared in both load callbacks.
         */
        private boolean isLoadingAd = false;
        /**
         * True from just before show() until the dismissed or failed-to-show callback.
         */
        private boolean isShowingAd = false;
        /**
         * Translucent overlay added to the activity while an ad is showing; removed by the dismiss
         * and failure callbacks.
         */
        private View background;

        public AppOpenAdManager() { }

        /** Request an ad. */
        private void loadAd(Activity activity) {
            // Do not load ad if one is already loading.
            if (isLoadingAd) {
                // A second caller during an active load just returns; the pending load's callback
                // will try to show if still wanted.
                return;
            }
            // Start time, used in onAdLoaded to measure how long the load took.
            loadStartTime = new Date().getTime();
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            // The ad orientation follows Config.isPortrait at load time, so parseBuildConfig must
            // already have run.
            AppOpenAd.load(activity, Config.AD_OPEN_ID, request, Config.isPortrait ? AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT : AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // Called when an app open ad has loaded.
                            appOpenAd = ad;
                            isLoadingAd = false;
                            loadTime = (new Date()).getTime();

                            Log.d(LOG_TAG, "OpenAd onAdLoaded."+(loadTime-loadStartTime));
                            // Shows right away only if loading took under 5000 ms. For example, a
                            // load finishing 3200 ms after the request goes to showAd, while one
                            // taking 7000 ms is kept for the next foreground. showAd still applies
                            // its needShow, 30 s and isShowingAd checks.
                            if (loadTime-loadStartTime<5000){
                                showAd(activity);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Called when an app open ad has failed to load.
                            isLoadingAd = false;
                            // A failed load is not retried here; the next showAd call starts a new
                            // one.
                            Log.d(LOG_TAG, "OpenAd onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }

        /** Check if ad was loaded more than n hours ago. */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // Ages in milliseconds since onAdLoaded set loadTime. For numHours 4 the limit is 4 ×
            // 3600000 = 14400000 ms.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /** Check if ad exists and can be shown. */
        private boolean isAdAvailable() {
            // An ad is usable only if one is held and it was loaded less than 4 hours ago. Older
            // ones trigger a fresh load in showAd.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }

        /**
         * Arms a single show, then tries it now. If no ad is ready, showAd starts a load whose
         * callback may finish the job.
         */
        private void showAdOnce(Activity activity) {
            needShow = true;
            showAd(activity);
        }

        /**
         * The checks run in order: the request must still be pending, the last ad must have closed
         * at least 30 s ago, no ad may be on screen, and a fresh ad must be loaded. Otherwise it
         * returns, starting a load in the last case.
         */
        private void showAd(Activity activity) {
            if (!needShow){
                Log.i(LOG_TAG,  "needShow:" + needShow);
                return;
            }
            // For example, if the previous ad closed 12 s ago, 12000 < 30000 so nothing is shown;
            // lastCloseTime of 0 never blocks.
            if (new Date().getTime() - lastCloseTime<30*1000){
                Log.d(LOG_TAG, "app open time < 30s.");
                return;
            }
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.d(LOG_TAG, "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, load the ad.
            if (!isAdAvailable()) {
                loadAd(activity);
                return;
            }

            Log.d(LOG_TAG, "Will show ad.");

            // The callback is attached before show() so the SDK reports dismissal and failure to
            // this manager.
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            if (background != null) {
                                ((ViewGroup) background.getParent()).removeView(background);
                                background = null;
                            }

                            Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");
                            // Starts the 30 s quiet period checked at the top of showAd.
                            lastCloseTime = (new Date()).getTime();

                            // Preloads the next ad. It is only shown later if a new showAdOnce
                            // sets needShow, or the load completes quickly while needShow is still
                            // set.
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            if (background != null) {
                                ((ViewGroup) background.getParent()).removeView(background);
                                background = null;
                            }

                            Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());

                            // A failed show also clears the ad and preloads another, but leaves
                            // lastCloseTime unchanged, so no quiet period starts.
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(LOG_TAG, "onAdShowedFullScreenContent.");
                        }
                    });
            // Flags are set before show() so a re-entrant showAd or load callback sees the ad as
            // already showing and not requested.
            isShowingAd = true;
            needShow = false;
            appOpenAd.show(activity);

            // A white view at 60% alpha covering the whole content area, added on top after show()
            // is called.
            background = new View(activity);
            background.setBackgroundColor(Color.WHITE);
            background.setAlpha(0.6f);
            activity.addContentView(background, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Only clears the pending request; an ad already on screen is not affected.
         */
        public void cancelShowAd(){
            needShow = false;
        }
    }
}
