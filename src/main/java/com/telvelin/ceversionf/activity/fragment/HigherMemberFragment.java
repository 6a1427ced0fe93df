/*
 * Shows the VIP price list in an expandable list backed by FBuyVIPListAdapter, using the prices,
 * the current VIP data and a pay presenter handed in through getInstance. One static instance is
 * shared: getInstance creates it once and overwrites its three fields on each call, and
 * onCreateView reads those fields only when the view is built.
 */
package com.telvelin.ceversionf.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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

public class HigherMemberFragment extends BaseFragment {

    private static final String TAG = HigherMemberFragment.class.getSimpleName();
    private VipPrice vipPrice;
    private MyVipInfo vipData;
    private PayPresenter payPresenter;
    /**
     * Shared instance returned by getInstance; once created, it stays set.
     */
    public static HigherMemberFragment fHigherMemberFragment = null;


    /**
     * Later calls do not create a new fragment. They replace the data on the existing one, and a
     * view that already exists does not pick up that data until onCreateView runs again.
     */
    public static HigherMemberFragment getInstance(VipPrice vipPrice, MyVipInfo vipData, PayPresenter payPresenter) {
        if (fHigherMemberFragment == null) {
            fHigherMemberFragment = new HigherMemberFragment();
        }
        fHigherMemberFragment.vipPrice = vipPrice;
        fHigherMemberFragment.vipData = vipData;
        Log.d(TAG, "vipPrice : " + vipPrice);
        fHigherMemberFragment.payPresenter = payPresenter;
        return fHigherMemberFragment;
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
        View view = inflater.inflate(R.layout.f_fragment_higher_member, null);
        ExpandableListView priceList = (ExpandableListView) view.findViewById($id("f_fragment_buy_vip_list_" + 3));
        Log.d(TAG,"ExpandableListView"+priceList+" index = "+3);
        // The cast requires the host activity to be a BuyVipActivity; any other host throws
        // ClassCastException here.
        FBuyVIPListAdapter buyVipListAdapter =
                new FBuyVIPListAdapter((BuyVipActivity) getActivity(), vipPrice, vipData, payPresenter);
        priceList.setAdapter(buyVipListAdapter);
        priceList.setVisibility(View.VISIBLE);
        return view;
    }
}
