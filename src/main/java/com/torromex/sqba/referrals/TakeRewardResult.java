/*
 * Plain holder pairing a reward count with the id of the last reward taken.
 */
package com.torromex.sqba.referrals;

public class TakeRewardResult {

    public int rewardCount;
    public int lastRewardId;

    public TakeRewardResult(int rewardCount, int lastRewardId) {
        this.rewardCount = rewardCount;
        this.lastRewardId = lastRewardId;
    }
}
