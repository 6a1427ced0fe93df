/*
 * A member's full profile on top of the MemberSummary fields, with two subclasses that each add
 * one field. It supplies its own body type and height-in-feet text where MemberSummary reports
 * empty strings, so IHeightWeight callers get stored values from a Member.
 */
package com.telvelin.cecommon.data;

import java.util.Date;
import java.util.List;

public class Member extends MemberSummary {
	public String Area;
	public Date Birthday;
	public List<BodyShowSummary> BodyShowSummary;
	public int BodyShowCount;
	public String BodyType;
	public boolean CanSeePrivatePhoto;
	public int CharmValue;
	public String Child;
	public String Description;
	public String Education;
	public String Ethnicity;
	public String EyeColor;
	public String Faith;
	public String[] Gifts;
	public int GiftsCount;
	public int GoldenCoins;
	public String HairColor;
	public String HeightFt;
	public String Income;
	public String[] Labels;
	public String Language;
	public String Naken;
	public int OnlineStatus;
	public List<String> PrivatePhotos;
	public int PrivatePhotosCount;
	public List<String> PrivatePhotosIcon;
	public int ProfileRation;
	/**
	 * These two start as empty strings rather than null.
	 */
	public String Smoking = "";
	public String Drinking = "";
	public String Work;
	public String Recording;
	public byte VipLevel;

	/**
	 * Any positive level code counts, matching CoreEnums.VipLevel.isVip(int).
	 */
	public boolean isVip() {
		return VipLevel > 0;
	}

    @Override
    public String getBodyType() {
        return BodyType;
    }

    @Override
    public String getHeightFt() {
        return HeightFt;
    }

	public static class MemberWithNotice extends Member {
		public String Notice;
	}

	public static class MemberWithOptions extends Member {
		public boolean ShowBatchHiAlert;
	}
}
