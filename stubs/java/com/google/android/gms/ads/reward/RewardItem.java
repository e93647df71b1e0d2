// Stand-in for the mobile-ads reward item. No real ad service is behind it.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    int getAmount();
}
