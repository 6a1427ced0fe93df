/*
 * Binds one matched-user row in the heart-move list: the icon, name, age, area, height and weight
 * from a ChatUserInfo, plus a VIP badge and the match heart icon.
 */
package com.telvelin.ceversionf.adapter;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelin.cecommon.CEOptionsConfig;
import com.telvelin.cecommon.adapter.CEHeartMoveListAdapter;
import com.telvelin.cecommon.data.ChatUserInfo;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.utils.ProfileUtil;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.ceversionf.R;

public class FHeartMoveListAdapter extends CEHeartMoveListAdapter {

    public FHeartMoveListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void fillItemView(int position, CEHeartMoveListAdapter.ViewHolder holder) {
        ChatUserInfo chatUserInfo = getItem(position);
        ImageLoader.getInstance().displayImage(chatUserInfo.IconUrl, holder.userHead,
              CEOptionsConfig.c_GeneralDisplayImageOption);
        holder.userName.setText(chatUserInfo.Name);
        holder.userAge.setText(String.format(context.getString(R.string.age_format), chatUserInfo.Age));
        holder.userArea.setText(chatUserInfo.Area);
        holder.userHeight.setText(ProfileUtil.getHeightDescription(chatUserInfo));
        holder.userWeight.setText(ProfileUtil.getWeightDescription(chatUserInfo));
        // Users at VipLevel None get a hidden badge; others get the drawable named from their
        // level, e.g. level 3 loads f_vip_icon_square_3. Both branches set visibility because
        // recycled rows keep their old state.
        if (CoreEnums.VipLevel.None.val() == chatUserInfo.VipLevel) {
            holder.vipLevel.setVisibility(View.INVISIBLE);
        } else {
            holder.vipLevel.setImageResource(ViewUtil.$drawable(context, "f_vip_icon_square_"
                    + chatUserInfo.VipLevel));
            holder.vipLevel.setVisibility(View.VISIBLE);
        }
        // The heart icon is set on every bind and is the same for all rows.
        holder.loveIconView.setImageResource(R.drawable.heart_move_list_match_icon);
    }

}
