/*
 * Backs a two-page pager for buying VIP. Page 0 is a PrimaryMemberFragment given one or two
 * prices, and page 1 is a HigherMemberFragment given the highest price. Both pages share the same
 * MyVipInfo and PayPresenter. The fragments are built once in the constructor, and getItem returns
 * those same instances.
 */
package com.telvelin.ceversionf.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.data.MyVipInfo;
import com.telvelin.cecommon.data.VipPrice;
import com.telvelin.cecommon.presenter.PayPresenter;
import com.telvelin.ceversionf.activity.fragment.HigherMemberFragment;
import com.telvelin.ceversionf.activity.fragment.PrimaryMemberFragment;

public class BuyVipActivityAdapter extends FragmentPagerAdapter {
    private BaseFragment[] fragments = new BaseFragment[2];

    public BuyVipActivityAdapter(FragmentManager fm, VipPrice[] currentAndNextVips,
            MyVipInfo myVipInfo, VipPrice highestVipPrice,
            PayPresenter payPresenter) {
        super(fm);
        VipPrice[] currentAndNextVipPrices;
        // An array of length exactly 2 passes only element 0 on; any other length passes elements
        // 0 and 1, so an array of length 0 or 1 throws ArrayIndexOutOfBoundsException.
        if (currentAndNextVips.length == 2) {
            currentAndNextVipPrices = new VipPrice[]{currentAndNextVips[0]};
        } else {
            currentAndNextVipPrices = new VipPrice[]{currentAndNextVips[0], currentAndNextVips[1]};
        }
        fragments[0] = PrimaryMemberFragment.getInstance(currentAndNextVipPrices,
                                                         myVipInfo,
                                                         payPresenter);

        fragments[1] = HigherMemberFragment.getInstance(highestVipPrice,
                                                        myVipInfo,
                                                        payPresenter);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
