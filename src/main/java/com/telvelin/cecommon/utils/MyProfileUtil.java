/*
 * Reads the stored profile from CEStorage on every call and answers gender, VIP, id and
 * placeholder-image questions about the current user.
 */
package com.telvelin.cecommon.utils;

import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.storage.CEStorage;

public class MyProfileUtil {
    public static int placeHolderImageId() {
        // Picks the opposite gender's default picture; any Gender other than Male gets
        // male_default.
        return CEStorage.inst().getProfile().Gender == CoreEnums.Gender.Male.val() ? R.drawable.female_default : R.drawable.male_default;
    }

    public static int sameGenderPlaceHolderImageId() {
        return CEStorage.inst().getProfile().Gender == CoreEnums.Gender.Male.val() ? R.drawable.male_default : R.drawable.female_default;
    }

    public static CoreEnums.Gender myGender() {
        return CoreEnums.Gender.valueOf(CEStorage.inst().getProfile().Gender);
    }

    public static CoreEnums.VipLevel myVipLevel() {
        return CoreEnums.VipLevel.valueOf(CEStorage.inst().getProfile().VipLevel);
    }

    public static boolean isVip() {
        // Counts as VIP at any level whose value is at or above MessageVip's, so it depends on the
        // numeric order of VipLevel values.
        return CEStorage.inst().getProfile().VipLevel >= CoreEnums.VipLevel.MessageVip.val();
    }

    public static long myId() {
        return CEStorage.inst().getProfile().Id;
    }

    public static Member myProfile() {
        return CEStorage.inst().getProfile();
    }
}
