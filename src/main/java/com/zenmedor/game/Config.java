/*
 * Holds process-wide mutable settings read by the ad, analytics and Unity code: channel, app keys,
 * ad unit IDs, debug flag, the Unity receiver of reward results and the wanted orientation.
 * MyApplication overwrites most of them from manifest meta-data at startup.
 */
package com.zenmedor.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class Config {
    public static String channel = "Huawei";
    public static String appid = "YOUR_APP_ID";
    public static String appKey="YOUR_APP_KEY";
	
    public static String AD_OPEN_ID = "YOUR_AD_OPEN_ID";
    public static String AD_BANNER_ID = "YOUR_AD_BANNER_ID";
    public static String AD_RewardedVideo_ID="YOUR_AD_REWARDED_VIDEO_ID";
    public static String AD_Interstitial_ID="YOUR_AD_INTERSTITIAL_ID";
    public static int AD_Interval = 40*1000;
    public static boolean isDebug = false;

    public static String UnityMethod="SuccessReward";
    public static String UnityObject="HuaweiManager";

    public static boolean isPortrait = true;

    /**
     * Only acts when the current orientation is the opposite of the wanted one. For example,
     * isPortrait true on a landscape screen requests portrait. Any other reported orientation is
     * left unchanged.
     */
    public static void checkScreenOrientation(Activity activity){
        if (isPortrait){
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else{
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
}
