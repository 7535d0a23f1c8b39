// Stand-in for the Google Mobile Ads SDK (not served by Maven Central). The app declares a banner view but never
// creates one, so no member is needed.
package com.google.android.gms.ads;

public class AdView {
}
