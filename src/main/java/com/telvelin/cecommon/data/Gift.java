package com.telvelin.cecommon.data;

/**
 * A gift's id, display name, icon URL, price and charm value.
 */
public class Gift {
    public String CharmValue;
    public String DisplayName;
    public long GiftId;
    public String IconUrl;
    public int Price;
}
