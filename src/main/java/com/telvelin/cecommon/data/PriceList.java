package com.telvelin.cecommon.data;

/**
 * One purchase option: product id, item type, duration, prices and discount text.
 */
public class PriceList {
	public String DailyAverage;
	public int Days;
	public String Discount;
	public String IabItemType;
	public String Month;
	public String ProductId;
	public double OldPrice;
	public double Price;
}
