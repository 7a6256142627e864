// Stand-in for the pay SDK wrapper (com.sdk.wraper.SDKInvoker) that starts a purchase by index.
// Billing is not rebuilt: it hands the order to the SMSPurchase stand-in, which answers it.
package com.sdk.wraper;

import android.content.Context;

import java.util.HashMap;

import mm.sms.purchasesdk.SMSPurchase;

public class SDKInvoker {
	private static SDKInvoker instance;

	public static SDKInvoker getInstance(Context context) {
		if (instance == null) {
			instance = new SDKInvoker();
		}
		return instance;
	}

	public void invokePay(int index) {
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("Index", String.valueOf(index));
		SMSPurchase.getInstance().order(order);
	}
}
