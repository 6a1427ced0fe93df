/*
 * Base for a search filter screen that is opened for a result. The area selector is preselected
 * from the caller's area extra, uses the parameter name Province and is set to VipLevel.None. The
 * age, education, height, income, work and online-status selectors start empty, have empty
 * parameter names and are given DiamondVip plus the subclass's purchase activity class. The title
 * bar's left area closes the screen without a result, and its right area returns the chosen area
 * name and code with result code 100. Only the area selection is read back; the other selectors'
 * choices are not put into the result.
 */
package com.telvelin.cecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.customview.ServerParamTextView;
import com.telvelin.cecommon.customview.TitleBarView;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.utils.ProfileUtil;

public abstract class CESearchActivity extends BaseActivity {

    public static final int c_ResultCodeForSearch = 100;
    /**
     * The same key reads the preselected area from the starting intent and returns the chosen area
     * name in the result.
     */
    public static final String c_SearchFilterArea = "area";
    public static final String c_SearchFilterAreaCode = "area code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_activity_search);

        TitleBarView titleBarView = $(R.id.ce_activity_search_filter_title_bar);
        titleBarView.getLeftAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.getRightAreaView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtonClick();
            }
        });
        setTitleBar(titleBarView);

        searchAreaView = $(R.id.ce_activity_search_filter_search_area);
        searchAreaView.setServerParamName("Province");

        String area = getIntent().getStringExtra(c_SearchFilterArea);
        // getStringExtra gives null when the caller passed no area.
        searchAreaView.setSelector(ProfileUtil.getAreaChoiceList(), getString(R.string.area), area);
        searchAreaView.setTargetMinVipLevel(CoreEnums.VipLevel.None);

        initMemberChoiceList();
    }

    /**
     * Kept as a field because searchButtonClick reads its selection; the other selectors are local
     * to initMemberChoiceList.
     */
    private ServerParamTextView searchAreaView;

    private void initMemberChoiceList() {
        ServerParamTextView searchAgeView = $(R.id.ce_inflater_search_filter_server_param_age);
        searchAgeView.setSelector(ProfileUtil.getAgeFilterList(), getString(R.string.age), "");
        searchAgeView.setServerParamName("");

        // Each member filter gets the subclass's purchase class and DiamondVip as its target
        // level, unlike the area selector, which uses None.
        searchAgeView.setBuyVipClass(getBuyVipActivityClass());
        searchAgeView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView searchEducationView = $(R.id.ce_inflater_search_filter_server_param_education);
        searchEducationView.setSelector(ProfileUtil.getEducationFilterList(), getString(R.string.education), "");
        searchEducationView.setServerParamName("");

        searchEducationView.setBuyVipClass(getBuyVipActivityClass());
        searchEducationView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView searchHeightView = $(R.id.ce_inflater_search_filter_server_param_height);
        searchHeightView.setSelector(ProfileUtil.getHeightFilterList(), getString(R.string.height), "");
        searchHeightView.setServerParamName("");

        searchHeightView.setBuyVipClass(getBuyVipActivityClass());
        searchHeightView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView  searchIncomeView = $(R.id.ce_inflater_search_filter_server_param_income);
        searchIncomeView.setSelector(ProfileUtil.getIncomeFilterList(), getString(R.string.income), "");
        searchIncomeView.setServerParamName("");

        searchIncomeView.setBuyVipClass(getBuyVipActivityClass());
        searchIncomeView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView  searchWorkView = $(R.id.ce_inflater_search_filter_server_param_work);
        searchWorkView.setSelector(ProfileUtil.getWorkFilterList(), getString(R.string.work), "");
        searchWorkView.setServerParamName("");

        searchWorkView.setBuyVipClass(getBuyVipActivityClass());
        searchWorkView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);

        ServerParamTextView searchStatusView = $(R.id.ce_inflater_search_filter_server_param_status);
        searchStatusView.setSelector(ProfileUtil.getOnlineStatusFilterList(), getString(R.string.status), "");
        searchStatusView.setServerParamName("");

        searchStatusView.setBuyVipClass(getBuyVipActivityClass());
        searchStatusView.setTargetMinVipLevel(CoreEnums.VipLevel.DiamondVip);
    }

    private void searchButtonClick() {
        Intent i = new Intent();
        // key is the area name and value the area code.
        i.putExtra(c_SearchFilterArea, searchAreaView.getCurrentSelection().key);
        i.putExtra(c_SearchFilterAreaCode, searchAreaView.getCurrentSelection().value);
        // Result code 100 carries both extras; finishing right after hands them to the caller.
        setResult(c_ResultCodeForSearch, i);
        finish();
    }

    /**
     * Subclass hook that styles the title bar after its click listeners are set.
     */
    protected abstract void setTitleBar(TitleBarView titleBarView);

    /**
     * Class passed to each member filter through setBuyVipClass.
     */
    protected abstract Class<?> getBuyVipActivityClass();
}
