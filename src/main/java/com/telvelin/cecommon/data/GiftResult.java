package com.telvelin.cecommon.data;

/**
 * Coins spent and coins left after a gift is sent.
 */
public class GiftResult {
    public int CostCoins;
    public int LeftCoins;
}
