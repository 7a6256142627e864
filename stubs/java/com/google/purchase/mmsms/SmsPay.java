// Stand-in for the SMS order wrapper (com.google.purchase.mmsms.SmsPay).
// Billing is not rebuilt: it hands the order to the SMSPurchase stand-in, which answers it.
package com.google.purchase.mmsms;

import android.content.Context;

import java.util.HashMap;

import mm.sms.purchasesdk.SMSPurchase;

public class SmsPay {
	public static void smsOrder(Context context, String appId, String appKey, String payCode, String tag,
			int index, int orderType, String userData) {
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("AppID", appId);
		order.put("Paycode", payCode);
		order.put("Index", String.valueOf(index));
		order.put("OrderType", String.valueOf(orderType));
		order.put("Tag", tag);
		SMSPurchase.getInstance().order(order);
	}
}
