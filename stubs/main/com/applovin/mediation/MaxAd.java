// Stand-in for AppLovin MAX MaxAd (the app uses the type only).
package com.applovin.mediation;

public interface MaxAd {
}
