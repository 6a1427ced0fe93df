package com.telvelin.ceversionf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.billing.IabHelper;
import com.telvelin.ceversionf.activity.BuyVipActivity;
import com.telvelin.ceversionf.activity.FHomeActivity;
import com.telvelin.ceversionf.activity.FLauncherActivity;
import com.telvelin.ceversionf.activity.FSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** F1 buy VIP through Google Play, F3 retry from the pay-fail top tip. */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<BuyVipActivity> buyVip;

    @Before
    public void setUp() {
        AppDriver.freshInstall();
    }

    @After
    public void tearDown() {
        IabHelper.nextOrderIdForTest = null;
        closeBuyVip();
        AppDriver.settle();
    }

    @Test
    public void paidPurchaseFromSearchFilterCreditsLevelAndOpensTheFilter() {
        FHomeActivity home = Robolectric.buildActivity(FHomeActivity.class, AppDriver.register(true)).setup().get();
        home.findViewById(R.id.f_main_fragment_filter_button).performClick();
        FSearchActivity search = AppDriver.startNext(FSearchActivity.class);
        search.findViewById(R.id.ce_inflater_search_filter_server_param_age).performClick();

        BuyVipActivity buy = openBuyVip();
        assertArrayEquals(new int[]{2, 3}, buy.getIntent().getIntArrayExtra(BuyVipActivity.c_ExtraLevelsIntArray));
        View root = buy.getWindow().getDecorView();
        AppDriver.waitFor("both tabs' prices", () -> AppDriver.visibleTexts(root).contains("\n29.99\n"));
        String texts = AppDriver.visibleTexts(root);
        assertTrue(texts, texts.contains("\n29.99\n") && !texts.contains("\n9.99\n"));
        IabHelper.nextOrderIdForTest = "GPA." + System.nanoTime();
        clickRow(buy, "19.99");
        AppDriver.waitFor("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Diamond VIP"));
        assertEquals(2, CEStorage.inst().getProfile().VipLevel);
        assertEquals(app.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        assertFalse(CEStorage.inst().getToShowBuyVipFailTopTipWhenRestart());

        closeBuyVip();
        search.findViewById(R.id.ce_inflater_search_filter_server_param_age).performClick();
        AppDriver.waitFor("the age choices", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unpaidPurchaseQueuesPayFailTipWhichRetriesTheStoredProductAfterRestart() {
        FHomeActivity home = Robolectric.buildActivity(FHomeActivity.class, AppDriver.register(false)).setup().get();
        home.findViewById(R.id.f_bottom_select_4).performClick();
        AppDriver.waitFor("the profile tab", () -> home.findViewById(R.id.f_fragment_profile_buy_vip) != null);
        home.findViewById(R.id.f_fragment_profile_buy_vip).performClick();

        View shown = openBuyVip().getWindow().getDecorView();
        AppDriver.waitFor("the prices", () -> AppDriver.visibleTexts(shown).contains("9.99\n"));
        // Turned (recreated), the screen shows its prices again.
        buyVip.recreate();
        BuyVipActivity buy = buyVip.get();
        AppDriver.waitFor("the top VIP page", () -> AppDriver.visibleTexts(buy.getWindow().getDecorView()).contains("\n29.99\n"));
        clickRow(buy, "9.99");
        AppDriver.waitFor("the failure toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(app.getString(R.string.purchase_fail)));
        assertEquals("vip1_1m", CEStorage.inst().getProductId());
        assertTrue(CEStorage.inst().getToShowBuyVipFailTopTipWhenRestart());
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.telvelin.buyvipfailbroadcast".equals(i.getAction())).findFirst().get().getPackage());
        assertEquals(0, CEStorage.inst().getProfile().VipLevel);
        closeBuyVip();
        home.findViewById(R.id.f_bottom_select_1).performClick();
        assertEquals(app.getString(R.string.top_tip_message_1), tipText());
        home.findViewById(R.id.f_bottom_select_4).performClick();
        assertNull(tip());

        // After a restart the home screen queues the tip again; tapping it buys the stored product.
        AppDriver.freshInstall();
        Robolectric.buildActivity(FLauncherActivity.class).setup();
        AppDriver.startNext(FHomeActivity.class);
        assertEquals(app.getString(R.string.top_tip_message_1), tipText());
        IabHelper.nextOrderIdForTest = "GPA." + System.nanoTime();
        tip().performClick();
        AppDriver.waitFor("the retried level credited", () -> CEStorage.inst().getProfile().VipLevel == 1);
        assertFalse(CEStorage.inst().getToShowBuyVipFailTopTipWhenRestart());
        assertNull(tip());
    }

    private BuyVipActivity openBuyVip() {
        Intent intent = AppDriver.nextStarted();
        assertEquals(BuyVipActivity.class.getName(), intent.getComponent().getClassName());
        buyVip = Robolectric.buildActivity(BuyVipActivity.class, intent).setup();
        return buyVip.get();
    }

    private void closeBuyVip() {
        if (buyVip != null)
            buyVip.pause().stop().destroy();
        buyVip = null;
    }

    /** Taps the price row that shows the given price, once the backend's price list is shown. */
    private static void clickRow(Activity activity, String price) {
        View root = activity.getWindow().getDecorView();
        AppDriver.waitFor("the price " + price, () -> AppDriver.visibleTexts(root).contains(price + "\n"));
        View row = find(root, price);
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        assertTrue(row.performClick());
    }

    private static View find(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The top tip overlay, when it is in the window manager. */
    private View tip() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews())
            if (v.findViewById(R.id.f_top_tip_message_text) != null)
                return v;
        return null;
    }

    private String tipText() {
        View tip = tip();
        assertNotNull("no top tip shown", tip);
        return ((TextView) tip.findViewById(R.id.f_top_tip_message_text)).getText().toString();
    }
}
