// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): what its full-screen ads
// share. A load answers later on the main looper; a show plays to a viewer who watches the ad to
// the end and closes it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    /** How long the viewer watches an ad before closing it. */
    public static final long VIEW_MILLIS = 5000;
    /** Off by default and set only by a test's own call: the next show fails instead. */
    public static boolean failNextShow = false;
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Hands the loaded ad to the callback, or an error when there is no ad unit id. */
    protected static <AdT> void deliver(String adUnitId, AdLoadCallback<AdT> loadCallback, AdT ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only an empty id fails here; the SDK can also fail when no ad fills.
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError("No ad unit id."));
            } else {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    /** Plays the ad; onWatched runs when the viewer has watched it to the end, before it closes. */
    protected void play(Runnable onWatched) {
        FullScreenContentCallback callback = this.callback;
        Handler main = new Handler(Looper.getMainLooper());
        if (failNextShow) {
            failNextShow = false;
            main.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError("The ad failed to show.")));
            return;
        }
        main.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        });
        main.postDelayed(() -> {
            onWatched.run();
            callback.onAdDismissedFullScreenContent();
        }, VIEW_MILLIS);
    }
}
