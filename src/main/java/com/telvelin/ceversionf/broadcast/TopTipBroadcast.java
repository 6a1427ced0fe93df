/*
 * Turns four app broadcast actions into messages for the top tip bar. Each action maps to a bar
 * type with the flag false and optional text: the product id for a failed payment, or the
 * recommend content read from an extra keyed by the action name itself. The chat and visitor
 * actions carry no text. The result is queued through TopTipBar.init(). Any other action is
 * ignored.
 */
package com.telvelin.ceversionf.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvelin.cecommon.data.CoreEnums;
import com.telvelin.cecommon.storage.CEStorage;
import com.telvelin.ceversionf.customview.TopTipBar;

public class TopTipBroadcast extends BroadcastReceiver {
    private static final String TAG = TopTipBroadcast.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction() may return null, but each comparison calls equals on the literal, so a null
		// action matches no branch.
		String action = intent.getAction();
        Log.d(TAG, "TopTipBroadcast.action: " + action);
        if("com.telvelin.buyvipfailbroadcast".equals(action)){
            // Any missing extra yields null, which is both saved and placed in the message.
            String productId = intent.getStringExtra("com.telvelin.getproductidkey");
            // The product id is stored before the pay-fail message is queued.
            CEStorage.inst().setProductId(productId);
            TopTipBar.TopTipInfo topTipInfo = new TopTipBar.TopTipInfo(
                                CoreEnums.TopMessageBarType.PayFail.val(),
                                false,
                                productId);
            addTopMessageToBar(topTipInfo);

        } else if ("com.telvelin.haschatmessagebroadcast".equals(action)) {
            TopTipBar.TopTipInfo chatTopTipInfo = new TopTipBar.TopTipInfo(
                    CoreEnums.TopMessageBarType.Chat.val(),
                    false,
                    null);
            addTopMessageToBar(chatTopTipInfo);
        } else if("com.telvelin.hasNewVisitorsIntent".equals(action)){
            TopTipBar.TopTipInfo visitorTopTipInfo = new TopTipBar.TopTipInfo(
                    CoreEnums.TopMessageBarType.Visitor.val(),
                    false,
                    null);
            addTopMessageToBar(visitorTopTipInfo);
        } else if("com.telvelin.hasRecommend".equals(action)){
            // The content is read under the same string as the action name.
            String recommendContent = intent.getStringExtra("com.telvelin.hasRecommend");
            TopTipBar.TopTipInfo recommendTopTipInfo = new TopTipBar.TopTipInfo(
                    CoreEnums.TopMessageBarType.Recommend.val(),
                    false,
                    recommendContent);
            addTopMessageToBar(recommendTopTipInfo);
        }
	}
	
	private void addTopMessageToBar(TopTipBar.TopTipInfo topTipInfo){
        // All four branches queue through this one call.
        TopTipBar.init().addMessageToTopTipBar(topTipInfo);
	}
	
}
