/*
 * Shows a screen of VIP price lists. getInstance keeps one shared instance in a static field and
 * overwrites its prices, VIP info and presenter on every call. onCreateView then fills one list
 * per price, each backed by an FBuyVIPListAdapter, and the host activity must be a BuyVipActivity
 * for the adapter's cast to hold.
 */
package com.telvelin.ceversionf.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelin.cecommon.BaseFragment;
import com.telvelin.cecommon.customview.ExpandableListView;
import com.telvelin.cecommon.data.MyVipInfo;
import com.telvelin.cecommon.data.VipPrice;
import com.telvelin.cecommon.presenter.PayPresenter;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.BuyVipActivity;
import com.telvelin.ceversionf.adapter.FBuyVIPListAdapter;

public class PrimaryMemberFragment extends BaseFragment
{
    private static final String TAG = PrimaryMemberFragment.class.getSimpleName();
    /**
     * An empty array by default, so a view built before getInstance supplies prices shows no
     * lists.
     */
    private VipPrice[] vipPrices = new VipPrice[0];
    private MyVipInfo myVipInfo;
    private PayPresenter payPresenter;
    /**
     * Shared by every getInstance call for as long as the class stays loaded.
     */
    private static PrimaryMemberFragment fPrimaryMemberFragment = null;


    public PrimaryMemberFragment(){}

    /**
     * After the first call the same object is always returned; each later call replaces the data
     * it will show.
     */
    public static PrimaryMemberFragment getInstance(VipPrice[] vipPrices,MyVipInfo myVipInfo,PayPresenter payPresenter){
        if(fPrimaryMemberFragment==null){
            fPrimaryMemberFragment = new PrimaryMemberFragment();
        }
        fPrimaryMemberFragment.vipPrices = vipPrices;
        fPrimaryMemberFragment.myVipInfo = myVipInfo;
        fPrimaryMemberFragment.payPresenter = payPresenter;
        return fPrimaryMemberFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy the system restores has none of the data getInstance gives. It is removed, so
        // the pager asks getInstance again once the activity has the prices.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_fragment_primary_member,null);
        // Price i goes to the list whose id name ends in i + 1, looked up by name through $id: for
        // example, price 0 goes to f_fragment_buy_vip_list_1. The layout needs one such list for
        // each price, and lists past the array's length keep their layout visibility.
        for(int i = 0; i<vipPrices.length;i++){
            ExpandableListView priceList = (ExpandableListView)view.findViewById($id("f_fragment_buy_vip_list_" + (i + 1)));
            FBuyVIPListAdapter buyVipListAdapter = new FBuyVIPListAdapter((BuyVipActivity)getActivity(),vipPrices[i],myVipInfo,payPresenter);
            priceList.setAdapter(buyVipListAdapter);
            priceList.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
