// Stand-in for AppLovin MAX MaxReward (the app uses the type only).
package com.applovin.mediation;

public interface MaxReward {
}
