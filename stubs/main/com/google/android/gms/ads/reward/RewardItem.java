// Stand-in for Google Mobile Ads RewardItem (the app uses the type only).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
