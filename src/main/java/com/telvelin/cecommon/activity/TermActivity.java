/*
 * Terms screen that loads the fixed CEConfig.c_TermUrl page into a WebView. It styles the title
 * bar according to an app code passed in the c_ExtraAppVersionCode extra.
 */
package com.telvelin.cecommon.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.telvelin.cecommon.BaseActivity;
import com.telvelin.cecommon.CEConfig;
import com.telvelin.cecommon.R;
import com.telvelin.cecommon.customview.TitleBarView;

public class TermActivity extends BaseActivity {

    public static final String c_ExtraAppVersionCode = "AppVersionCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ce_activity_term);

        // A missing extra yields 0, which matches no case in setView, so the title bar keeps its
        // layout defaults.
        int appCode = getIntent().getIntExtra(c_ExtraAppVersionCode, 0);

        TitleBarView titleBarView = $(R.id.ce_activity_term_title_bar);
        setView(titleBarView, appCode);

        WebView webView = $(R.id.ce_activity_term_content);
        webView.loadUrl(CEConfig.c_TermUrl);
    }

    private void setView(TitleBarView titleBarView, int appCode) {
        // Codes 2, 4, 5 and 6 each set a background color and back icon. Code 2 pairs the b
        // background color with the d_back icon. Any other code leaves the bar unchanged.
        switch (appCode) {
            case 4:
                titleBarView.setBarBackgroundColorRes(R.color.d_title_bar_background);
                titleBarView.setLeftIcon(R.drawable.d_back);
                break;
            case 5:
                titleBarView.setBarBackgroundColorRes(R.color.e_title_bar_background);
                titleBarView.setLeftIcon(R.drawable.e_back);
                break;
            case 2:
                titleBarView.setBarBackgroundColorRes(R.color.b_title_bar_background);
                titleBarView.setLeftIcon(R.drawable.d_back);
                break;
             case 6:
                titleBarView.setBarBackgroundColorRes(R.color.f_title_bar_background);
                titleBarView.setLeftIcon(R.drawable.f_back);
                break;
        }
    }
}
