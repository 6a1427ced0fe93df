/*
 * Inflates the search dialog layout and sets up each of its ServerParamTextView filters with a
 * ProfileUtil choice list, a label and an initial value. The area filter gets the server parameter
 * name "Province", the given area as its current value and no VIP requirement. The other six
 * filters get an empty parameter name, the given class as their buy-VIP target and DiamondVip as
 * their minimum level. The view is returned without a parent.
 */
package com.telvelin.cecommon.utils;

import android.content.Context;
import android.view.View;

import com.telvelin.cecommon.R;
import com.telvelin.cecommon.customview.ServerParamTextView;
import com.telvelin.cecommon.data.CoreEnums;

public class SearchViewFactory {

    /**
     * The area argument preselects the area picker, and aClass goes to every VIP-gated filter; the
     * area list is read from CEStorage at call time.
     */
    public static View create(Context context, String area, Class<?> aClass) {
        View view = View.inflate(context,
                R.layout.b_search_dialog_layout, null);

        ServerParamTextView searchAreaView = (ServerParamTextView) view.findViewById(R.id.ce_activity_search_filter_search_area);
        searchAreaView.setServerParamName("Province");
        searchAreaView.setSelector(ProfileUtil.getAreaChoiceList(), context.getString(R.string.area), area);
        searchAreaView.setTargetMinVipLevel(CoreEnums.VipLevel.None);

        ServerParamTextView searchAgeView = ((ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_age));
        // Unlike the area view, this filter passes the no_limit text and an empty initial value,
        // and its server parameter name is set to empty after the selector.
        searchAgeView.setSelector(ProfileUtil.getAgeFilterList(), context.getString(R.string.no_limit), "");
        searchAgeView.setServerParamName("");
        searchAgeView.setBuyVipClass(aClass);
        searchAgeView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView searchEducationView = ((ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_education));
        searchEducationView.setSelector(ProfileUtil.getEducationFilterList(), context.getString(R.string.no_limit), "");
        searchEducationView.setServerParamName("");
        searchEducationView.setBuyVipClass(aClass);
        searchEducationView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView searchHeightView = ((ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_height));
        // The height options depend on ProfileUtil's centimetre switch.
        searchHeightView.setSelector(ProfileUtil.getHeightFilterList(), context.getString(R.string.no_limit), "");
        searchHeightView.setServerParamName("");
        searchHeightView.setBuyVipClass(aClass);
        searchHeightView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView searchIncomeView = ((ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_income));
        searchIncomeView.setSelector(ProfileUtil.getIncomeFilterList(), context.getString(R.string.no_limit), "");
        searchIncomeView.setServerParamName("");
        searchIncomeView.setBuyVipClass(aClass);
        searchIncomeView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView searchWorkView = ((ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_work));
        // The length of the work list depends on whether the language resource is zh-CN.
        searchWorkView.setSelector(ProfileUtil.getWorkFilterList(), context.getString(R.string.no_limit), "");
        searchWorkView.setServerParamName("");
        searchWorkView.setBuyVipClass(aClass);
        searchWorkView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView searchStatusView = ((ServerParamTextView) view.findViewById(R.id.ce_inflater_search_filter_server_param_status));
        searchStatusView.setSelector(ProfileUtil.getOnlineStatusFilterList(), context.getString(R.string.no_limit), "");
        searchStatusView.setServerParamName("");
        searchStatusView.setBuyVipClass(aClass);
        searchStatusView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        return view;
    }
}
