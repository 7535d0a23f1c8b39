// Stand-in for the analytics SDK (not served by a registry here): logs how it was started.
package com.transsion.ga;

import android.content.Context;
import android.util.Log;

public class AthenaAnalytics {
    public static void init(Context context, String channel, int appId, boolean debug, boolean enabled) {
        Log.i("AthenaAnalytics", "init channel:" + channel + " appId:" + appId);
    }
}
