/*
 * Shows purchasable VIP levels in a tabbed pager and completes WeChat Pay purchases. onCreate
 * picks the levels from an int-array extra, falling back to three defaults, then fetches the price
 * map and the user's VIP info one after the other before building the pager on the UI thread. A
 * receiver registered in onCreate and unregistered in onDestroy turns pay result broadcasts either
 * into an alert or into the chain orderStatus, makeVip, buySuccess, which checks the stored order,
 * has the server grant the product, stores the returned profile and shows its notice.
 */
package com.telvelin.ceversionf.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telvelin.cecommon.activity.BaseBuyProductActivity;
import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.data.Member;
import com.telvelin.cecommon.data.MyVipInfo;
import com.telvelin.cecommon.data.OrderStatus;
import com.telvelin.cecommon.data.VipPrice;
import com.telvelin.cecommon.presenter.PayPresenter;
import com.telvelin.cecommon.presenter.impl.WXPayPresenterImpl;
import com.telvelin.cecommon.server.IServerRequestHandler;
import com.telvelin.cecommon.server.ServerUtil_UserV2;
import com.telvelin.cecommon.server.ServerUtil_VipV2;
import com.telvelin.cecommon.server.WeiChatPayUtil;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.cecommon.utils.MyProfileUtil;
import com.telvelin.cecommon.utils.StringUtil;
import com.telvelin.cecommon.utils.ViewUtil;
import com.telvelin.cecommon.utils.billing.Purchase;
import com.telvelin.ceversionf.R;
import com.telvelin.ceversionf.adapter.BuyVipActivityAdapter;

import java.util.Map;

import me.xiaopan.psts.PagerSlidingTabStrip;

public class BuyVipActivity extends BaseBuyProductActivity {
	private static final String TAG = BuyVipActivity.class.getSimpleName();
	/**
	 * Intent extra key for the int array of VIP level values to show, one pager tab per level.
	 */
	public static final String c_ExtraLevelsIntArray = "Levels";
	private PagerSlidingTabStrip tabs; // 设置选项卡
	private WXPayBroadcast wxPayBroadcast;
	private ViewPager vpContent; // 设置翻页
	private PayPresenter payPresenter;
	/**
	 * Filled in the same order as displayLevels; index i holds the price for displayLevels[i], or
	 * null if the server map lacks that level.
	 */
	private VipPrice[] vipPrices;
	private int[] displayLevels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_buy_vip);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.f_vip_activity_tabs_title);
		vpContent = (ViewPager) findViewById(R.id.f_vp_vip_activity);
		displayLevels = this.getIntent().getIntArrayExtra(c_ExtraLevelsIntArray);
		// A missing or empty extra falls back to the MessageVip, DiamondVip and TopVip levels in
		// that order.
		if (displayLevels == null || displayLevels.length == 0) {
			displayLevels = new int[] { CoreEnums.VipLevel.MessageVip.val(), CoreEnums.VipLevel.DiamondVip.val(), CoreEnums.VipLevel.TopVip.val() };
		}
		vipPrices = new VipPrice[displayLevels.length];
		payPresenter = new WXPayPresenterImpl(this);

		this.initVipPrice();
		
		wxPayBroadcast = new WXPayBroadcast();
        IntentFilter wxPayFilter = new IntentFilter();
        wxPayFilter.addAction("com.telvelin.ceversionf.WXPaySuccess");
        wxPayFilter.addAction("com.telvelin.ceversionf.WXPayFail");
        wxPayFilter.addAction("com.telvelin.ceversionf.WXPayCancel");
        // The receiver gets only the actions added to this filter, and onDestroy unregisters it.
        this.registerReceiver(wxPayBroadcast, wxPayFilter);
	}
	
	private void initVipPrice() {
		// The VIP info request is nested in the price callback, so the pager is built only once
		// both succeed; either failure is ignored and the pager stays without an adapter.
		ServerUtil_VipV2.Price(new IServerRequestHandler<Map<String, VipPrice>>() {
			@Override
			public void success(final Map<String, VipPrice> priceData) {
				ServerUtil_UserV2.MyVipInfo(new IServerRequestHandler<MyVipInfo>() {
					@Override
					public void success(final MyVipInfo vipData) {
						// Map keys are level values as decimal strings, e.g. a level value of 3 is
						// looked up as "3"; the top level's price is fetched even when it is not
						// in displayLevels.
						final VipPrice topVip = priceData.get("" + CoreEnums.VipLevel.TopVip.val());
						for (int i = 0; i < displayLevels.length; ++i) {
							VipPrice vipPrice = priceData.get("" + displayLevels[i]);
							vipPrices[i] = vipPrice;
						}
						
						// Server callbacks are not assumed to run on the UI thread, so the view
						// changes are posted to it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								vpContent.setAdapter(new BuyVipActivityAdapter(getSupportFragmentManager(), vipPrices, vipData, topVip, payPresenter));
								// The adapter is set before binding the tab strip so the strip has
								// pages to build tabs from.
								tabs.setViewPager(vpContent);
							}
						});
					}
					
					@Override
					public void fail(Request request, @Nullable Response response, Exception exceptionWhenConnectServer) {}
				}, null, true);
			}
			
			@Override
			public void fail(Request request, @Nullable Response response, Exception exceptionWhenConnectServer) {}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d(TAG, "F-BuyVipActivity: onActivityResult");
	}
	
	@Override
	protected void buySuccess(Member.MemberWithNotice memberAlreadyStored, Purchase purchase) {		
		super.buySuccess(memberAlreadyStored, purchase);
		Log.d(TAG, "buyVipSuccess: " + memberAlreadyStored.Notice);
		// alert notice if needed
		if (!StringUtil.isNullOrEmpty(memberAlreadyStored.Notice)) {
			// Shown only for a non-empty notice; its confirm listener finishes the activity, and
			// with no notice the activity stays open.
			this.alert(memberAlreadyStored.Notice, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BuyVipActivity.this.finish();					
				}
			}, null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(wxPayBroadcast);
	}
	
	class WXPayBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// A success broadcast starts the server order check; the other handled actions each
			// show an alert with a matching message.
			switch (action) {
				case "com.telvelin.ceversionf.WXPaySuccess": {
					orderStatus();
					break;
				}
				case "com.telvelin.ceversionf.WXPayCancel": {
					wxPayFailAlert(R.string.user_cancel_order);
					break;
				}
				case "com.telvelin.ceversionf.WXPayFail": {
					wxPayFailAlert(R.string.check_weixin_usable);
					break;
				}
				case "com.telvelin.ceversionf.WXPayNotUse": {
					wxPayFailAlert(R.string.check_weixin_usable);
					break;
				}
			}
		}
	}
	
    private void wxPayFailAlert(int id) {
        ViewUtil.alert(BuyVipActivity.this, R.string.hint, id, R.string.confirm, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewUtil.alert stores the dialog as the OK view's tag; here the confirm button
                // only dismisses it.
                AlertDialog dialog = (AlertDialog) v.getTag();
                dialog.dismiss();
            }
        });
    }
    
    private void orderStatus() {
        // Order number and product id come from shared storage; with no stored order number
        // nothing happens.
        final String orderNo = CEStorage.inst().getOrderNo();
        final String productId = CEStorage.inst().getProductId();
        if (!StringUtil.isNullOrEmpty(orderNo)) {
            WeiChatPayUtil.orderStatus(orderNo, new IServerRequestHandler<OrderStatus>() {
                @Override
                public void success(OrderStatus data) {
                    Log.d(TAG, "OrderStatus:" + data);
                    // Only status 1 grants VIP; any other status ends the flow silently.
                    if (data.status == 1) {
                        makeVip(orderNo, productId);
                    }
                }
                
                @Override
                public void fail(Request request,
                        @Nullable Response response,
                        Exception exceptionWhenConnectServer) {
                    // A failed status query still proceeds to makeVip with the same order and
                    // product.
                    makeVip(orderNo, productId);
                }
            }, this);
        }  
    }
    
    private void makeVip(final String orderNo, final String productId) {
        ServerUtil_VipV2.IabBuyProduct(productId, orderNo, "weixin",
                new IServerRequestHandler<Member.MemberWithNotice>() {
            @Override
            public void success(Member.MemberWithNotice memberAlreadyStored) {
                // The returned member is saved as the local profile before buySuccess shows any
                // notice.
                CEStorage.inst().setProfile(memberAlreadyStored);
                buySuccess(memberAlreadyStored);
            }

            @Override
            public void fail(Request request,
                    @Nullable Response response,
                    Exception exceptionWhenConnectServer) {
                Log.d(TAG, "IabBuyProduct(server) fail, error=\n" + StringUtil.getStackTraceString(exceptionWhenConnectServer));
                String resp = "";
                try {
                    // response may be null or its body unreadable; either way the exception is
                    // caught and resp stays empty.
                    resp = response.body().string();
                    Log.d(TAG, resp);
                } catch (Exception ignore) {
                    Log.d(TAG, "fail to retrive response body");
                }
                Log.d(TAG, "IabBuyProduct(server) fail, resp=\n" + resp);
                // Reports the failure to the server with the stack trace and the response body, if
                // any.
                ServerUtil_UserV2.ReportBuyFail(MyProfileUtil.myId(), StringUtil.getStackTraceString(exceptionWhenConnectServer) + "\nresp:\n" + resp, null, null);
            }
        }, null);
    }
	
    protected void buySuccess(final Member.MemberWithNotice memberAlreadyStored) {
        // Posted to the UI thread because it is called from a server callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // alert notice if needed
                if (!StringUtil.isNullOrEmpty(memberAlreadyStored.Notice)) {
                    ViewUtil.alert(BuyVipActivity.this, getString(R.string.hint), memberAlreadyStored.Notice, getString(R.string.confirm), getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog dialog = (AlertDialog) v.getTag();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }
}
