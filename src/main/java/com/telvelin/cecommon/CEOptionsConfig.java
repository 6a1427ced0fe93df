/*
 * Builds Universal Image Loader display options whose placeholder image shows while loading, for
 * an empty URI and on failure. Two fixed options carry the female and male placeholders. Three
 * others follow the stored profile through MyProfileUtil and are rebuilt by reload, which class
 * loading runs first. optionForGender picks a fixed option for a given gender.
 */
package com.telvelin.cecommon;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;

/**
 * Image loading options. The two gender-relative ones follow the stored profile and are rebuilt
 * by reload() when another user's data is loaded.
 */
public class CEOptionsConfig {
    /**
     * Plain caching in memory and on disk, with no placeholder.
     */
    public static final DisplayImageOptions c_DisplayImageOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    public static final DisplayImageOptions c_GeneralDisplayImageOptionFemale = withPlaceHolder(R.drawable.female_default, true);
    public static final DisplayImageOptions c_GeneralDisplayImageOptionMale = withPlaceHolder(R.drawable.male_default, true);
    public static DisplayImageOptions c_GeneralDisplayImageOption;
    public static DisplayImageOptions c_GeneralDisplayImageOptionSameGender;
    /**
     * Same placeholder as c_GeneralDisplayImageOption, but cached only on disk, not in memory.
     */
    public static DisplayImageOptions c_GeneralDisplayImageOptionNoMemory;

    static {
        reload();
    }

    /** Without a stored profile the placeholders are those of a male user. */
    public static void reload() {
        boolean profileStored = CEStorage.inst().getProfile() != null;
        int other = profileStored ? MyProfileUtil.placeHolderImageId() : R.drawable.female_default;
        int same = profileStored ? MyProfileUtil.sameGenderPlaceHolderImageId() : R.drawable.male_default;
        c_GeneralDisplayImageOption = withPlaceHolder(other, true);
        c_GeneralDisplayImageOptionSameGender = withPlaceHolder(same, true);
        c_GeneralDisplayImageOptionNoMemory = withPlaceHolder(other, false);
    }

    public static DisplayImageOptions optionForGender(CoreEnums.Gender gender) {
        // Any gender other than Male, including null, gets the female placeholder.
        return gender == CoreEnums.Gender.Male ? c_GeneralDisplayImageOptionMale : c_GeneralDisplayImageOptionFemale;
    }

    public static DisplayImageOptions optionForGender(int gender) {
        // The int goes through CoreEnums.Gender.valueOf, so that mapping decides which placeholder
        // is used.
        return optionForGender(CoreEnums.Gender.valueOf(gender));
    }

    private static DisplayImageOptions withPlaceHolder(int resId, boolean inMemory) {
        // One drawable serves all three placeholder cases; disk caching is on for every option
        // built here, and only the memory cache follows the flag.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(inMemory)
                .cacheOnDisk(true)
                .build();
    }
}
