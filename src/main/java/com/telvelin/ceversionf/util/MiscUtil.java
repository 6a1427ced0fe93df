/*
 * Resource lookup tables indexed by VIP level 1 to 3, where slot 0 holds 0 and maps to no
 * resource.
 */
package com.telvelin.ceversionf.util;

import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.ceversionf.R;

public class MiscUtil {
    public static final int[] vipSmallIcons=new int[4];
    public static final int[] vipLargeIcons=new int[]{0, R.drawable.f_vip_icon_large_1, R.drawable.f_vip_icon_large_2,
            R.drawable.f_vip_icon_large_3};
    public static final int[] vipSmallIconsBackgroundColorRes=new int[4];
    public static final int[] vipNames=new int[]{0, R.string.f_vip_level_1, R.string.f_vip_level_2,
            R.string.f_vip_level_3};
    /**
     * Indexed by month position, with icon numbers running 3, 2, 1 as the index rises.
     */
    public static final int[] vipMonthIcons=new int[]{0, R.drawable.f_fragment_buy_vip_member_month_icon_3, R.drawable.f_fragment_buy_vip_member_month_icon_2,
            R.drawable.f_fragment_buy_vip_member_month_icon_1};
    public static int getVipMonthIcon(int vipLevel, int monthIndex){
        // Only the top VIP level at month index 2 gets the special icon; others fall through to
        // the table, where index 0 yields 0.
        if (vipLevel==CoreEnums.VipLevel.TopVip.val() && monthIndex==2)
            return R.drawable.f_fragment_buy_vip_member_month_icon_2_super;
        return vipMonthIcons[monthIndex];
    }
}
