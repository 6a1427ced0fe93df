package com.telvelin.cecommon.data;

import java.util.Date;

/**
 * VIP level, coin and charm totals, and an expiry-style time for each VIP tier.
 */
public class MyVipInfo {
	public int CharmValue;
	public Date DiamodVipTime;
	public int GoldenCoins;
	public Date MessageVipTime;
	public Date TopVipTime;
	public int VipLevel;
}
