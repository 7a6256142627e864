package Pay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.welnetro.Popstar.Popstar;

/**
 * Keeps the order being paid and hands its result to the game: a paid order (0) is granted through
 * Popstar.payOK with the order's index; every result is logged and shown.
 */
public class IAPListener {
	public static String orderTag = "";
	private Context context;
	private int payType;
	private int payIndex = -1;
	private String payCode;

	public IAPListener(Context context) {
		this.context = context;
	}

	public void setOrderInfo(int type, int index, String code) {
		payType = type;
		payIndex = index;
		payCode = code;
		orderTag = String.valueOf(System.currentTimeMillis());
	}

	public void onPayResult(int result, String reason, String code) {
		Log.d("IAPListener", "order type " + payType + " index " + payIndex + " pay code " + payCode
				+ ": result " + result + ", code " + code + " " + reason);
		Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
		if (result == 0) {
			Popstar.payOK(payIndex);
		}
	}
}
