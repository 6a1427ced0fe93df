/*
 * Lays out a VIP purchase list as one header row, one content row per price entry and one footer
 * row, and subclasses build each of the three kinds of view. getCount, getItemViewType and getView
 * share the same position mapping, and each view is built fresh because null is passed instead of
 * convertView. A tapped buy view's tag holds the chosen price entry, whose product id goes to the
 * activity's purchase.
 */
package com.telvelin.cecommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvelin.cecommon.activity.BaseBuyProductActivity;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.MyVipInfo;
import com.telvelin.cecommon.data.PriceList;
import com.telvelin.cecommon.data.VipPrice;

public abstract class CEBuyVipListAdapter extends BaseAdapter {
    public static final String TAG = CEBuyVipListAdapter.class.getSimpleName();

    protected Context context;
    protected BaseBuyProductActivity activity;

    protected VipPrice price;
    protected MyVipInfo myVipInfo;

    public CEBuyVipListAdapter(BaseBuyProductActivity activity, VipPrice price, MyVipInfo myVipInfo) {
        this.context = activity.getApplicationContext();
        this.activity = activity;

        this.price = price;
        this.myVipInfo = myVipInfo;

    }

// abstract methods

    public abstract View getHeader(int position, View convertView);

    public abstract View getContent(int position, View convertView);

    public abstract View getFooter(int position, View convertView);

// header_content_footer

    @Override
    public int getCount() {
        int result = 0;
        if (price == null) {
            result = 0;
        } else {
            // One row per price entry plus the header; three entries give 4 here, and the footer
            // below makes 5.
            result = price.PriceList.size() + 1;
            if (price.VipLevel == CoreEnums.VipLevel.MessageVip.val()) {
            }
            // the footer is always counted
            result++;
        }

        return result;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

// key

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, 1 through PriceList.size() are content rows and anything later
        // is the footer; with three entries, 1 to 3 are content and 4 is the footer. price is read
        // without a null check, so it must be set whenever rows exist.
        if (position == 0) {
            return 0;
        } else {
            if (position <= price.PriceList.size()) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns: 0, 1 and 2.
        return 3;
    }

// view

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                view = getHeader(position, null);
                break;
            case 1:
                view = getContent(position, null);
                break;
            case 2:
                view = getFooter(position, null);
                break;
        }
        return view;
    }

    // event
    protected void onBuyVipClick(View v) {
        // The subclass must have tagged the clicked view with a PriceList, or this cast fails.
        PriceList p = (PriceList) v.getTag();
        activity.purchase(p.ProductId);
    }
}
