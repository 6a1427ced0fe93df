/*
 * Sets up the home screen's four bottom tabs and switches between their fragments. initTabConfigs
 * binds each tab's selected and unselected icons, icon view, title view and click area, attaches
 * one fragment per tab, and adds every fragment to the content container in a hidden state.
 * setCurrentSelectIndex then unselects the old tab and selects the new one in a single
 * transaction, and reports the new index to the application object and the top tip bar.
 * onDoubleClickImpl scrolls tab 0 or 2 back to the top, and onResume queues a pay-fail tip when
 * storage asks for one.
 */
package com.telvelin.ceversionf.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.activity.CEMainActivity;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.activity.fragment.LoveFragment;
import com.telvelin.ceversionf.activity.fragment.MainFragment;
import com.telvelin.ceversionf.activity.fragment.MessageFragment;
import com.telvelin.ceversionf.activity.fragment.MyProfileFragment;
import com.telvelin.ceversionf.customview.TopTipBar;

public class FHomeActivity extends CEMainActivity {
    /**
     * Holds one entry per bottom tab, indexed 0 to 3 in the same order as the fragments assigned
     * in initTabConfigs; it is null until that method runs.
     */
    private TabConfig[] tabConfigs = null;
    /**
     * Starts at 0, so tab 0 is the one unselected on the first switch; setCurrentSelectIndex is
     * the only method that writes it.
     */
    private int currentSelectIndex;

    @Override
    protected int getContentView() {
        return R.layout.f_activity_main;
    }
    @Override
    protected void initView() {
    }

    @Override
    protected TextView getMessageCountView() {
        return $TextView(R.id.f_bottom_select_bar_layout_message_count);
    }

    @Override
    protected void initTabConfigs() {
        tabConfigs = new TabConfig[4];
        // Resource names are 1-based while the array is 0-based: for i = 2, j = 3 loads f_select_3
        // and f_un_select_3 and binds the views whose names end in _3, and the click handler maps
        // j back to index 2.
        for (int i = 0; i <= 3; i++) {
            final int j = i + 1;
            tabConfigs[i] = new TabConfig($drawable("f_select_" + j), $drawable("f_un_select_" + j));
            tabConfigs[i].tabIconImageView = (ImageView)$("f_bottom_select_image_" + j);
            tabConfigs[i].tabTitleTextView = (TextView)$("f_bottom_select_text_" + j);
            tabConfigs[i].layout = $("f_bottom_select_" + j);
            tabConfigs[i].layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentSelectIndex(j - 1);
                }
            });
        }
        // Slot order matters: onDoubleClickImpl casts slots 0 and 2 to MainFragment and
        // MessageFragment, and selectMessageFragment selects slot 2.
        tabConfigs[0].fragment = new MainFragment();
        tabConfigs[1].fragment = new LoveFragment();
        tabConfigs[2].fragment = new MessageFragment();
        tabConfigs[3].fragment = new MyProfileFragment();

        // Each fragment is added to the content container and then hidden in a separate commit, so
        // all four start hidden and only a later select shows one.
        for (TabConfig tabConfig : tabConfigs) {
            if (tabConfig.fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.f_main_content_id, tabConfig.fragment).commit();
                ft = getSupportFragmentManager().beginTransaction();
                ft.hide(tabConfig.fragment).commit();
            }
        }
    }

    /**
     * The tab being left (or re-tapped) is the one tested, before the switch happens. Unselect and
     * select share one transaction; if index equals the current one, both act on the same tab and
     * select runs last. The field is updated before it is passed to the application and the top
     * tip bar.
     */
    @Override
    protected synchronized void setCurrentSelectIndex(int index) {
        // Double click some bottom tabs will make top of the pages scroll to top
        if (currentSelectIndex == 0 || currentSelectIndex == 2) {
            onDoubleClick();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        tabConfigs[currentSelectIndex].unSelect(ft);
        tabConfigs[index].select(ft);
        currentSelectIndex = index;
        DatingAppApplication.getInstance().setCurrentSelector(currentSelectIndex);
        TopTipBar.init().onBottomBarSelect(currentSelectIndex);
        ft.commit();
    }

    @Override
    protected void onDoubleClickImpl() {
        switch (currentSelectIndex) {
            case 0:
                ((MainFragment) tabConfigs[0].fragment).scrollToTop();
                break;
            case 2:
                ((MessageFragment) tabConfigs[2].fragment).scrollToTop();
                break;
        }
    }

    @Override
    protected int getBottomTextColor(boolean selectedColor) {
        return selectedColor ? R.color.f_bottom_tab_select : R.color.f_bottom_tab_un_select;
    }

    public void selectMessageFragment() {
        setCurrentSelectIndex(2);
    }

    public boolean getIsShowBatchAlertSayHi() {
        return isShowBatchAlertSayHi;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read on every resume and is not cleared here, so the pay-fail tip, carrying
        // the stored product id, is queued again on each resume while the flag stays set.
        if (CEStorage.inst().getToShowBuyVipFailTopTipWhenRestart()) {
            TopTipBar.init().addMessageToTopTipBar(
                    new TopTipBar.TopTipInfo(CoreEnums.TopMessageBarType.PayFail.val(), false, CEStorage.inst().getProductId())
            );
        }
    }
}
