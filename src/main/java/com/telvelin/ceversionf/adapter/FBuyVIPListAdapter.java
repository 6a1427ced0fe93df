/*
 * Fills the header, price rows and footer of a VIP purchase list for the one VipPrice given to the
 * base adapter. The header shows the level's icon, name, short description and discount. Each
 * content row shows one PriceList entry and, when tapped, starts a purchase of its ProductId. The
 * footer shows the level's service description. All three sections share one ViewHolder class, and
 * each fills only its own fields.
 */
package com.telvelin.ceversionf.adapter;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelin.cecommon.activity.BaseBuyProductActivity;
import com.telvelin.cecommon.adapter.CEBuyVipListAdapter;
import com.telvelin.cecommon.data.MyVipInfo;
import com.telvelin.cecommon.data.PriceList;
import com.telvelin.cecommon.data.VipPrice;
import com.telvelin.cecommon.presenter.PayPresenter;
import com.telvelin.cecommon.utils.BillingUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.util.MiscUtil;

public class FBuyVIPListAdapter extends CEBuyVipListAdapter {
    private PayPresenter payPresenter;

    public FBuyVIPListAdapter(BaseBuyProductActivity activity, VipPrice price,
            MyVipInfo myVipInfo) {
        super(activity, price, myVipInfo);
    }

    public FBuyVIPListAdapter(BaseBuyProductActivity activity,
            VipPrice price,
            MyVipInfo myVipInfo,
            PayPresenter payPresenter) {
        super(activity, price, myVipInfo);
        this.payPresenter = payPresenter;
    }

    @Override
    public View getHeader(int position, View convertView) {
        // A recycled header view reuses the holder from its tag, so the view lookups run only on
        // first inflation.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.f_inflater_fragment_buy_vip_list_header,
                    null);
            holder.vipIcon = (ImageView) convertView
                    .findViewById(R.id.f_buy_vip_header_vip_icon);
            holder.vipName = (TextView) convertView
                    .findViewById(R.id.f_buy_vip_header_vip_name);
            holder.vipShortDesc = (TextView) convertView
                    .findViewById(R.id.f_buy_vip_header_vip_short_desc);
            holder.vipDiscountText = (TextView) convertView
                    .findViewById(R.id.f_buy_vip_header_vip_discount_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The VIP level indexes MiscUtil.vipLargeIcons and vipNames directly, so it must lie
        // within both arrays; it also builds the resource name, e.g. level 2 reads
        // f_vipshortdesc_level_2.
        int level = price.VipLevel;
        holder.vipIcon.setImageResource(MiscUtil.vipLargeIcons[level]);
        holder.vipName.setText(MiscUtil.vipNames[level]);
        holder.vipShortDesc
                .setText(StringUtil.getResourceFromName("f_vipshortdesc_level_" + level));
        holder.vipDiscountText.setText(price.DiscountDesc);

        return convertView;
    }

    @Override
    public View getContent(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.f_inflater_fragment_buy_vip_list_line, null);

            holder.monthIcon =
                    (ImageView) convertView
                            .findViewById(R.id.f_fragment_buy_vip_month_icon);
            holder.monthText =
                    (TextView) convertView
                            .findViewById(R.id.f_fragment_buy_vip_month_text);
            holder.discountDesc =
                    (TextView) convertView
                            .findViewById(R.id.f_fragment_buy_vip_discount_desc);
            holder.priceButtonText =
                    (TextView) convertView
                            .findViewById(R.id.f_fragment_buy_vip_list_line_buy_button);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Content positions are offset by one from the price list, e.g. position 1 binds PriceList
        // entry 0, so position 0 here would throw.
        final PriceList priceList = price.PriceList.get(position - 1);
        // The listener is replaced on each bind, so a recycled row buys the product it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.purchase(priceList.ProductId);
                Log.d(TAG, "productId: " + priceList.ProductId);
            }
        });
        // A local price from BillingUtil is used when one is returned; otherwise the raw Price
        // number is shown as text.
        BillingUtil.LocalPriceInfo localpriceInfo = BillingUtil.trimWithLocalPrice(priceList);
        if (localpriceInfo != null) {
            holder.priceButtonText.setText(localpriceInfo.price);
        } else {
            holder.priceButtonText.setText(String.valueOf(priceList.Price));
        }

        holder.priceButtonText.setTag(priceList);
        // The month icon depends on both the level and the row position.
        holder.monthIcon.setImageResource(MiscUtil.getVipMonthIcon(price.VipLevel, position));
        holder.monthText.setText(priceList.Month);

        // The discount line is made INVISIBLE, not GONE, when empty, so it keeps its space;
        // visibility is set in both branches because rows are recycled.
        if (!StringUtil.isNullOrEmpty(priceList.Discount)) {
            holder.discountDesc.setVisibility(View.VISIBLE);
            holder.discountDesc.setText(priceList.Discount);
        } else {
            holder.discountDesc.setVisibility(View.INVISIBLE);
        }
        holder.priceButtonText.setTag(priceList);

        return convertView;
    }

    @Override
    public View getFooter(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.f_inflater_fragment_buy_vip_list_footer, null);
            holder.vipServiceDesc = (TextView) convertView
                    .findViewById(R.id.f_fragment_buy_vip_footer_vip_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The footer text is looked up by a name built from the level, e.g. level 1 reads
        // f_vipdesc_level_1.
        holder.vipServiceDesc.setText(StringUtil.getResourceFromName("f_vipdesc_level_"
                + price.VipLevel));

        return convertView;
    }

    /**
     * Header, footer and content-row fields share this holder; a holder only has the fields set
     * for the section that inflated its view.
     */
    private class ViewHolder {
        ImageView vipIcon;
        TextView vipName;
        TextView vipShortDesc;
        TextView vipDiscountText;

        TextView vipServiceDesc;

        ImageView monthIcon;
        TextView monthText;
        TextView discountDesc;
        TextView priceButtonText;
    }

}
