/*
 * Unity game activity that adds rewarded and interstitial ads, gated by Firebase Remote Config.
 * onCreate fixes the orientation, preloads a rewarded ad and installs remote defaults. onResume
 * fetches and activates new values. The public Show and Load methods hop onto the UI thread, and
 * their Impl versions keep at most one ad of each kind loaded or loading, using a loading flag and
 * the held ad reference. IsShowAds can switch off ads for listed app versions. GetTiming_bcf sets
 * the minimum gap between interstitials. Rewarded results go back to Unity through postAdReward.
 */
package com.zenmedor.game;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ZenmedorUnity extends UnityPlayerActivity {
    private static final String TAG = "ZenmedorUnity";
    private static final float ADWidthRate = 0.4f;

    /**
     * Held from load until ShowRewardView hands it to show(), which nulls it.
     */
    private RewardedAd mRewardedAd;
    /**
     * True while a rewarded ad load is in flight.
     */
    private boolean isLoading;
    private InterstitialAd mInterstitialAd;
    private static boolean ishasshowbanner = false;
    private AdView mAdView;
    /**
     * Time the last interstitial was dismissed. 0 means none yet, so the first interstitial is
     * never held back by the gap.
     */
    public long lastCloseAdTime = 0;
    private boolean isLoadInterAd = false;
    /**
     * Set by the reward listener during a show, so dismissal or failure reports 0 only when no
     * reward was earned.
     */
    private boolean hasReward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the activity exists before a different orientation is
        // requested.
        Config.checkScreenOrientation(this);
        Log.i(TAG, "onCreate");
        // Preloads the first rewarded ad; IsShowAds sees only defaults or earlier activated values
        // at this point.
        LoadRewardVideoAd();

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With 2*60 = 120 s, fetchAndActivate calls within two minutes of a completed fetch are
        // served from cache.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(2*60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        //set default values
        Map<String, Object> defaultsValue = new HashMap<>();
        // Defaults in seconds: 60 becomes 60000 ms in GetTiming_bcf. The isShowAds default is read
        // back as a string by IsShowAds.
        defaultsValue.put("Timing_bcf_gg", 60);
        defaultsValue.put("Timing_bcf_cy", 60);
        defaultsValue.put("isShowAds", true);
        mFirebaseRemoteConfig.setDefaultsAsync(defaultsValue);
    }

    public void ShowInterstitialNewImplPause(){
        ShowInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches on every resume and activates the result. The listener is bound to this activity
        // and only logs, so later reads of the keys pick up the new values.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this,
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Config params updated: " + task.getResult());
                            Log.d(TAG, "Timing_bcf_gg: " + mFirebaseRemoteConfig.getLong("Timing_bcf_gg"));
                            Log.d(TAG, "Timing_bcf_cy: " + mFirebaseRemoteConfig.getLong("Timing_bcf_cy"));
                            Log.d(TAG, "isShowAds: " + mFirebaseRemoteConfig.getString("isShowAds"));
                        }
                    }
                });
    }

    /**
     * Returns the minimum interstitial gap in milliseconds. The equals check is case-sensitive, so
     * only the channel "Google" uses Timing_bcf_gg; every other channel uses Timing_bcf_cy. With
     * the default 60 this gives 60 × 1000 = 60000 ms.
     */
    private long GetTiming_bcf(){
        Log.i(TAG, "channel:"+Config.channel);
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        long res = 0;
        if (Config.channel.equals("Google")){
            Log.i(TAG,  "Timing_bcf_gg:" + mFirebaseRemoteConfig.getLong("Timing_bcf_gg"));
            res = mFirebaseRemoteConfig.getLong("Timing_bcf_gg");
        }
        else{
            Log.i(TAG,  "Timing_bcf_cy:" + mFirebaseRemoteConfig.getLong("Timing_bcf_cy"));
            res = mFirebaseRemoteConfig.getLong("Timing_bcf_cy");
        }

        return res*1000;
    }

    /**
     * Treats the remote isShowAds value as a comma-separated list of app versions with ads turned
     * off. For example, versionName "1.2.0" and the value "1.1.0,1.2.0" give false. Any other
     * value, including the default true, gives true when no entry equals the version name. Any
     * exception falls through to true.
     */
    private boolean IsShowAds(){
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String verName = packageInfo.versionName;
            Log.i(TAG, "versionName:"+verName);
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String isShowAds_Values = mFirebaseRemoteConfig.getString("isShowAds");
            Log.i(TAG, "isShowAds_Values:"+isShowAds_Values);
            if (isShowAds_Values.contains(",")){
                String[] res = isShowAds_Values.split(",");
                for (int i=0; i<res.length; i++){
                    if (verName.equals(res[i])){
                        Log.i(TAG, "isShowAds: NO");
                        return false;
                    }
                }
            }
            else{
                if (verName.equals(isShowAds_Values)){
                    Log.i(TAG, "isShowAds: NO");
                    return false;
                }
            }
        } catch (Exception ignored) {
        }
        Log.i(TAG, "isShowAds: YES");
        return true;
    }

    /**
     * Runs on the UI thread. It shows a loaded interstitial only when the gap has passed, and
     * otherwise just logs. With no ad held, it starts a load instead of showing, so the first call
     * usually only preloads.
     */
    public void ShowInterstitial(){
        Log.i(TAG,  "ShowInterstitial id:" + Config.AD_Interstitial_ID);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!IsShowAds())return;
                if (mInterstitialAd != null) {

                    // For example, closed 45000 ms ago with a 60000 ms gap: not shown yet; after
                    // 61000 ms: shown.
                    if (new Date().getTime() - lastCloseAdTime > GetTiming_bcf()){
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d(TAG, "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Don't forget to set the ad reference to null so you
                                // don't show the ad a second time.
                                mInterstitialAd = null;
                                Log.d(TAG, "The ad was dismissed.");

                                lastCloseAdTime = new Date().getTime();
                                Log.i(TAG, "ShowInterstitial lastCloseAdTime:"+lastCloseAdTime+"; Timing_bcf:"+GetTiming_bcf());

                                // Preloads the next interstitial straight away; the timing check,
                                // not loading, limits how often it shows.
                                LoadInterstitialImpl();
                            }
                        });
                        mInterstitialAd.show(ZenmedorUnity.this);

                    }
                    else{
                        Log.i(TAG, "ShowInterstitial it is not time!");
                    }
                }
                else{
                    LoadInterstitialImpl();
                }
            }
        });
    }

    public void LoadInterstitial(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadInterstitialImpl();

            }
        });
    }

    /**
     * Called on the UI thread from LoadInterstitial and from ad callbacks. It does nothing when
     * ads are switched off for this version.
     */
    public void LoadInterstitialImpl(){
        if (!IsShowAds())return;
        Log.i(TAG,  "LoadInterstitial：" + Config.AD_Interstitial_ID);
        // At most one interstitial is loaded or loading; repeated calls return until the load
        // fails or the held ad is dismissed.
        if (isLoadInterAd || mInterstitialAd!=null)return;
        isLoadInterAd = true;
        InterstitialAd.load(this,Config.AD_Interstitial_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                isLoadInterAd = false;
                Log.i(TAG, "InterstitialAd onAdLoaded");

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
				Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
                isLoadInterAd = false;
            }
        });
    }

    public void LoadRewardVideoAd(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadRewardVideoAdImpl();
            }
        });
    }

    /**
     * Same single-ad rule as LoadInterstitialImpl, using isLoading and mRewardedAd.
     */
    public void LoadRewardVideoAdImpl(){
        if (!IsShowAds())return;
        if (isLoading || mRewardedAd!=null)return;
        Log.i(TAG,  "LoadRewardVideoAd：" + Config.AD_RewardedVideo_ID);
        String adUnitId = Config.AD_RewardedVideo_ID;
        isLoading = true;
        RewardedAd.load(this,adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                Log.d(TAG, loadAdError.getMessage());
                mRewardedAd = null;
                isLoading = false;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                Log.d(TAG, "RewardedAd onAdLoaded");
                isLoading = false;
                mRewardedAd = rewardedAd;
            }
        });
    }


    /**
     * Callers must ensure mRewardedAd is not null; ShowRewardVideoAd checks this before calling.
     * If ads are switched off for this version, it returns without telling Unity anything.
     */
    private void ShowRewardView() {
        if (!IsShowAds())return;
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                // Reports a failed reward (0) to Unity only if the user closed the ad without
                // earning it; an earned reward was already reported as 1.
                if (!hasReward)postAdReward(false);
                // Preload the next rewarded ad.
                LoadRewardVideoAdImpl();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                if (!hasReward)postAdReward(false);
                // mRewardedAd is already null by the time these callbacks run, so the preload is
                // not skipped by the single-ad guard.
                LoadRewardVideoAdImpl();
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
            }
        });
        // Reset before each show so a reward from an earlier show does not suppress this show's 0
        // report.
        hasReward = false;
        mRewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Handle the reward.
                Log.d(TAG, "The user earned the reward.");
                hasReward = true;
                postAdReward(true);
            }
        });

        // Cleared right after handing the ad to the SDK, so it cannot be shown twice and the next
        // load is allowed.
        mRewardedAd = null;
    }

    public void ShowRewardVideoAd() {
        Log.i(TAG,  "ShowRewardVideoAd");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a loaded ad, the user sees a short toast and a load is started; Unity is
                // not told anything, so the game must ask again later.
                if (mRewardedAd != null) {
                    ShowRewardView();
                } else {
                    Toast.makeText(ZenmedorUnity.this, "AD is not ready!", Toast.LENGTH_SHORT).show();
                   LoadRewardVideoAdImpl();
                }
            }
        });
    }

    /**
     * Sends "1" for an earned reward and "0" otherwise to the Unity object and method named in
     * Config.
     */
    private void postAdReward(boolean isReward) {
        UnityPlayer.UnitySendMessage(Config.UnityObject, Config.UnityMethod, "" + (isReward ? 1 : 0));
    }

    /**
     * Toasts are shown only when the AD_DEGUG meta-data flag set Config.isDebug.
     */
    public void showToast(String content, int duration) {
        if (Config.isDebug){
            Toast.makeText(ZenmedorUnity.this, content, duration).show();
        }
    }

    /**
     * Ignores gid and returns an empty string.
     */
    public String getPrice(String gid){
        return "";
    }

    /**
     * Ignores tag and always returns the same fixed string.
     */
    public String request(String tag){
        return "111";
    }

}
