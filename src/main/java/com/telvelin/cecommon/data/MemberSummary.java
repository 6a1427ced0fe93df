package com.telvelin.cecommon.data;

/**
 * Basic member fields; as IHeightWeight it returns its own height and weight, but empty strings
 * for body type and height in feet, which Member overrides.
 */
public class MemberSummary implements IHeightWeight {
	public int Age;
	public String BigIconUrl;
	public String Constellation;
	public byte Gender;
	public int Height;
	public String IconUrl;
	public long Id;
	public String Name;
	public int Weight;

    @Override
    public String getBodyType() {
        return "";
    }

    @Override
    public int getHeight() {
        return Height;
    }

    @Override
    public int getWeight() {
        return Weight;
    }

    @Override
    public String getHeightFt() {
        return "";
    }
}
