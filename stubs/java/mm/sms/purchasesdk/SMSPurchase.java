// Stand-in for the SMS purchase SDK (mm.sms.purchasesdk.SMSPurchase).
// Billing is not rebuilt: init registers the listener; every order that the pay wrappers hand on is
// answered through it, unpaid (code 1100) unless a test sets another answer with setBillingResult.
package mm.sms.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 0;
	public static final int INIT_NO_APP_INFO = 1;

	private static SMSPurchase instance;
	private static int billingResult = 1100;
	private String appId;
	private String appKey;
	private OnSMSPurchaseListener listener;

	/** For tests only: the result code that the next orders answer. */
	public static void setBillingResult(int code) {
		billingResult = code;
	}

	public static SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int mode) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnSMSPurchaseListener listener) {
		this.listener = listener;
		boolean set = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
		listener.onInitFinish(set ? INIT_OK : INIT_NO_APP_INFO);
	}

	/** Called by the pay wrappers with what was ordered; answers through the registered listener. */
	public void order(HashMap<String, String> order) {
		Log.i("SMSPurchase", "order " + order);
		if (listener == null) {
			return;
		}
		if (billingResult == 1001 || billingResult == 1214) {
			order.put("TradeID", String.valueOf(System.currentTimeMillis()));
		}
		listener.onBillingFinish(billingResult, order);
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case INIT_NO_APP_INFO:
			return "初始化失败：没有应用信息";
		case 1001:
		case 1214:
			return "订购成功";
		default:
			return "订购未成功（" + code + "）";
		}
	}
}
