package com.telvelin.cecommon.data;

/**
 * A coin pack with its coin amount, price and product id, all held as strings.
 */
public class CoinsPrice {
    public String Coins;
    public String Price;
    public String ProductId;
}
