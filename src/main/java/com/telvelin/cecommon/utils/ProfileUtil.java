/*
 * Supplies profile display text, server parameter names and option lists for profile pickers and
 * search filters. Unit choices rest on a few switch methods: height and weight are fixed to metric
 * by constant returns, and body type takes the place of weight whenever CEConfig.c_IsInternational
 * is set. Choice lists come from KeyValuePair range helpers, built from numeric ranges or numbered
 * string resources. Filter lists put a "no limit" entry with value "0" ahead of the matching
 * choice list. Area choices come from the area list stored in CEStorage, and label choices depend
 * on the current user's gender from MyProfileUtil.
 */
package com.telvelin.cecommon.utils;

import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.data.AreaInfo;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.IHeightWeight;
import com.telvelin.cecommon.exception.NotImplementedException;
import com.telvelin.cecommon.storage.CEStorage;

import java.util.ArrayList;
import java.util.List;

public class ProfileUtil {

    /**
     * Returns a constant false, so any caller gated on it leaves faith and ethnicity fields out.
     */
    public static boolean hasFaithOrEthnicity() {
        return false;
    }

    /**
     * Returns a constant true, so every height branch in this class takes the centimetre path.
     */
    public static boolean isHeightUseCM() {
        return true;
    }

    /**
     * Returns a constant true, so whenever body type is off, weight is shown and picked in
     * kilograms.
     */
    public static boolean isWeightUserKG() {
        return true;
    }

    /**
     * When true, body type replaces weight in the description, the unit, the label resource, the
     * server parameter name and the choice list.
     */
    public static boolean isUseBodyType() {
        return CEConfig.c_IsInternational;
    }

    /**
     * Reads the current_language string resource, so the result follows the locale Android picked
     * for resources; only the exact text "zh-CN" counts.
     */
    public static boolean isCN() {
        String ch = DatingAppApplication.getAppContext().getString(R.string.current_language);
        return "zh-CN".equals(ch);
    }

    /**
     * With centimetres on, a height of 175 is shown as "175CM".
     */
    public static String getHeightDescription(IHeightWeight d) {
        if (isHeightUseCM()) {
            return d.getHeight() + "CM";
        } else {
            return d.getHeightFt();
        }
    }

    public static String getHeightMetrics() {
        if (isHeightUseCM()) {
            return "CM";
        } else {
            // TODO FT Measurements
            return "";
        }
    }

    /**
     * Body type is checked first, so with the international flag set the body type text is
     * returned even though kilograms are on; otherwise a weight of 60 is shown as "60KG".
     */
    public static String getWeightDescription(IHeightWeight d) {
        if (isUseBodyType()) {
            return d.getBodyType();
        } else if (isWeightUserKG()) {
            return d.getWeight() + "KG";
        } else {
            return d.getHeight() + "lbs";
        }
    }

    /**
     * Body type has no unit, so the empty string is returned in that case.
     */
    public static String getWeightMetrics() {
        if (isUseBodyType()) {
            return "";
        } else {
            if (isWeightUserKG()) {
                return "KG";
            } else {
                return "lbs";
            }
        }
    }

    public static int getWeightNameRes() {
        if (isUseBodyType()) {
            return R.string.body_type;
        } else {
            return R.string.weight;
        }
    }

    /**
     * The name returned here must match the value family chosen by getWeightChoiceList, so both
     * methods branch on the same switch.
     */
    public static String getWeightServerParamName() {
        if (isUseBodyType()) {
            return "BodyType";
        } else {
            return "Weight";
        }
    }

    public static String getHeightServerParamName() {
        if (isHeightUseCM()) {
            return "height";
        } else {
            return "HeightFt";
        }
    }

    /**
     * Any gender other than Female, including null, falls back to the male image.
     */
    public static int placeHolderImageId(CoreEnums.Gender myGender) {
        if (myGender == CoreEnums.Gender.Female)
            return R.drawable.female_default;
        else
            return R.drawable.male_default;
    }

    /**
     * Maps each AreaInfo to a pair with Value as the label and Key as text as the value; a null
     * area list gives an empty list, never null.
     */
    public static List<KeyValuePair<String, String>> getAreaChoiceList() {
        List<AreaInfo> areas = CEStorage.inst().getArea();
        List<KeyValuePair<String, String>> p
                = new ArrayList<>(areas != null ? areas.size() : 0);
        if (areas != null) {
            for (AreaInfo i : areas) {
                // The "" + i.Key concatenation turns the key into a string whatever its type.
                p.add(new KeyValuePair<>(i.Value, "" + i.Key));
            }
        }
        return p;
    }

    public static List<KeyValuePair<String, String>> getHeightChoiceList() {
        if (isHeightUseCM()) {
            // Key and value are both the number as text, generated by the range helper from 110 to
            // 210.
            return KeyValuePair.makeSameKeyValueRange(110, 210);
        } else {
            throw new UnsupportedOperationException("Not implement yet, see // TODO");
        }
    }

    public static List<KeyValuePair<String, String>> getWeightChoiceList() {
        if (isUseBodyType()) {
            // Body type labels are read from the numbered string resources profile_bodytype_, with
            // bounds 1 and 6.
            return KeyValuePair.makeResourceStringRange("profile_bodytype_", 1, 6);
        } else {
            if (isWeightUserKG()) {
                return KeyValuePair.makeSameKeyValueRange(30, 200);
            } else {
                throw new UnsupportedOperationException("Not implement yet, see // TODO");
            }
        }
    }

    public static List<KeyValuePair<String, String>> getEducationChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_education_", 1, 6);
    }

    public static List<KeyValuePair<String, String>> getConstellationChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_constellation_", 1, 12);
    }

    public static List<KeyValuePair<String, String>> getWorkChoiceList() {
        // A Chinese resource locale uses an upper bound of 12 work entries instead of 21.
        return KeyValuePair.makeResourceStringRange("profile_work_", 1, isCN() ? 12 : 21);
    }

    public static List<KeyValuePair<String, String>> getIncomeChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_income_", 1, 7);
    }

    public static List<KeyValuePair<String, String>> getEthnicityChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_ethnicity_", 1, 9);
    }

    public static List<KeyValuePair<String, String>> getFaithChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_faith_", 1, 11);
    }

    public static List<KeyValuePair<String, String>> getLanguageChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_language_", 1, 32);
    }

    public static List<KeyValuePair<String, String>> getHairColorChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_hair_color_", 1, 8);
    }

    public static List<KeyValuePair<String, String>> getEyeColorChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_eye_color_", 1, 6);
    }

    public static List<KeyValuePair<String, String>> getSmokingChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_smoking_", 1, 4);
    }

    public static List<KeyValuePair<String, String>> getDrinkingChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_driking_", 1, 4);
    }

    public static List<KeyValuePair<String, String>> getChildChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_child_", 1, 4);
    }

    public static List<KeyValuePair<String, String>> getNakenChoiceList() {
        return KeyValuePair.makeResourceStringRange("profile_naken_", 1, 4);
    }

    /**
     * A type of 1 picks the first label block for the user's gender and any other type picks the
     * second. Female users get labels 1–9 or 10–15 and everyone else gets 16–25 or 26–31, so the
     * four blocks never overlap.
     */
    public static List<KeyValuePair<String, String>> getLabelChoiceList(int type) {
        CoreEnums.Gender myGender = MyProfileUtil.myGender();
        List<KeyValuePair<String, String>> list;
        if (myGender.val() == CoreEnums.Gender.Female.val()) {
            list = type == 1
                    ? KeyValuePair.makeResourceStringRange("profile_label_", 1, 9)
                    : KeyValuePair.makeResourceStringRange("profile_label_", 10, 15);
        } else {
            list = type == 1
                    ? KeyValuePair.makeResourceStringRange("profile_label_", 16, 25)
                    : KeyValuePair.makeResourceStringRange("profile_label_", 26, 31);
        }
        return list;
    }

    /**
     * Builds a new mutable list on each call so callers can addAll into it; the not_limit label is
     * paired with the value "0".
     */
    private static List<KeyValuePair<String, String>> getInitFilterList() {
        List<KeyValuePair<String, String>> filter = new ArrayList<>();
        filter.add(new KeyValuePair<>(StringUtil.getString(R.string.not_limit), "0"));
        return filter;
    }

    /**
     * Values are "min-max" strings: no limit sends "0-100" and "40+" sends "40-100".
     */
    public static List<KeyValuePair<String, String>> getAgeFilterList() {
        List<KeyValuePair<String, String>> filter = new ArrayList<>();
        filter.add(new KeyValuePair<>(StringUtil.getString(R.string.not_limit), "0-100"));
        filter.add(new KeyValuePair<>("18-22", "18-22"));
        filter.add(new KeyValuePair<>("23-27", "23-27"));
        filter.add(new KeyValuePair<>("28-32", "28-32"));
        filter.add(new KeyValuePair<>("33-40", "33-40"));
        filter.add(new KeyValuePair<>("40+", "40-100"));
        return filter;
    }

    /**
     * Uses the same min-max form, with no limit sent as "0-300" and the open-ended top as
     * "190-300"; heights below 150 are covered only by no limit.
     */
    public static List<KeyValuePair<String, String>> getHeightFilterList() {
        if (ProfileUtil.isHeightUseCM()) {
            List<KeyValuePair<String, String>> filter = new ArrayList<>();
            filter.add(new KeyValuePair<>(StringUtil.getString(R.string.not_limit), "0-300"));
            filter.add(new KeyValuePair<>("150-159", "150-159"));
            filter.add(new KeyValuePair<>("160-169", "160-169"));
            filter.add(new KeyValuePair<>("170-179", "170-179"));
            filter.add(new KeyValuePair<>("180-189", "180-189"));
            filter.add(new KeyValuePair<>("190+", "190-300"));
            return filter;
        } else {
            throw new NotImplementedException("Please add international choice list!");
        }
    }

    /**
     * The work choices come after the no-limit entry, so index 0 is always no limit and the work
     * entries move down by one place.
     */
    public static List<KeyValuePair<String, String>> getWorkFilterList() {
        List<KeyValuePair<String, String>> filter = getInitFilterList();
        filter.addAll(getWorkChoiceList());
        return filter;
    }

    public static List<KeyValuePair<String, String>> getIncomeFilterList() {
        List<KeyValuePair<String, String>> filter = getInitFilterList();
        filter.addAll(getIncomeChoiceList());
        return filter;
    }

    public static List<KeyValuePair<String, String>> getEducationFilterList() {
        List<KeyValuePair<String, String>> filter = getInitFilterList();
        filter.addAll(getEducationChoiceList());
        return filter;
    }


    /**
     * Online sends "1" and offline sends "2", both after the "0" no-limit entry.
     */
    public static List<KeyValuePair<String, String>> getOnlineStatusFilterList() {
        List<KeyValuePair<String, String>> filter = getInitFilterList();
        filter.add(new KeyValuePair<>(StringUtil.getString(R.string.online), "1"));
        filter.add(new KeyValuePair<>(StringUtil.getString(R.string.offline), "2"));
        return filter;
    }

}
