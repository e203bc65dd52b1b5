package com.torromex.vksociallibrary.model;

/**
 * Returned to the host by VkSocialManager.onActivityResult: the bonus earned since the last read.
 */
public class VkBaseAnswer {

    private double money;

    public VkBaseAnswer(double money) {
        this.money = money;
    }

    public double getMoney() {
        return money;
    }
}
