// Stand-in for the mobile-ads listener. No real ad service is behind it, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
