/*
 * Handles SMS purchases. initialize loads fee settings from feedata.xml, creates the single
 * listener instance and registers it with SMSPurchase. After that, payByIndex or orderBySms look
 * up a pay code by index, record the order on the instance and start the purchase. The SDK reports
 * back through onBillingFinish, which turns its status code into a result for onPayResult.
 * initialize must run first, because both order methods dereference feeInfo and instance.
 */
package Pay;

import android.content.Context;
import android.util.Log;

import com.welnetro.Popstar.Popstar;
import com.google.purchase.mmsms.SmsPay;
import com.sdk.wraper.SDKInvoker;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class PayMMsms extends IAPListener implements OnSMSPurchaseListener{
	public static Popstar gameActivity = null;
	public static FeeInfo feeInfo = null;
	private static SMSPurchase smsPurchase = null;
	private static PayMMsms instance = null;
	
	public PayMMsms(Context context) {
		super(context);
		// The context must be a Popstar activity, or this cast throws ClassCastException.
		gameActivity = (Popstar) context;
	}
	
	public static int payByIndex(int index)
	{
		int result = -1;
		String pszPayCode = feeInfo.getPayCode(index);
		// An empty pay code places no order: nothing is recorded and the method returns -1.
		if (pszPayCode.length() > 0) {
			instance.setOrderInfo(6, index, pszPayCode);	
			SDKInvoker.getInstance(gameActivity).invokePay(index);
			result = 0;
		}
		
		return result;
	}
	
	public static int orderBySms(int payType, int index) {
		int result = -1;
		String pszPayCode = feeInfo.getPayCode(index);
		if (pszPayCode.length() > 0) {
			instance.setOrderInfo(payType, index, pszPayCode);			
			SmsPay.smsOrder(gameActivity, feeInfo.getAppId(), feeInfo.getAppKey(), pszPayCode, orderTag, index, PayQpay.orderType, orderTag);
			result = 0;			
		}
		
		return result;
	}
	
	public static void initialize(Context context) {
		feeInfo = new FeeInfo();
		feeInfo.load(context, "feedata.xml");
		String pszAppID = feeInfo.getAppId();
		String pszAppKey = feeInfo.getAppKey();	
		
		if (instance == null) {
			instance = new PayMMsms(context);
		}
		
		// Repeated initialize calls reuse the first SDK setup, though feeInfo is reloaded each
		// time.
		if(null == smsPurchase){	
			smsPurchase = SMSPurchase.getInstance();
			smsPurchase.setAppInfo(pszAppID, pszAppKey, 1);
			smsPurchase.init(context, instance);
		}	
	}	
	
    @Override
    public void onInitFinish(int code) {
        Log.d("MMListener", "Init finish, status code = " + code);
        SMSPurchase.getReason(code);
    }
    
	@Override
	public void onBillingFinish(int code, HashMap order) {
		Log.d("MMListener", "billing finish, status code = " + code);
		int nPayResult = 1;
		// Codes 1001 and 1214 give 0, code 1201 gives 2, and any other code keeps 1; for example,
		// 1201 leads to onPayResult(2, reason, "1201").
		switch (code) {
			case 1001:
			case 1214:{
				nPayResult = 0;
				order.get("TradeID");
			}
			break;
			case 1201:{
				nPayResult = 2;
			}
		}
		onPayResult(nPayResult, SMSPurchase.getReason(code), ""+code);
	}


}
