package Pay;

import com.welnetro.Popstar.Popstar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for the SMS purchase library: the game activity as the host creates it,
 * initialize, then orders by index and by SMS, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PayMMsmsExample {

	@Test
	public void run() {
		PayMMsms.initialize(Robolectric.buildActivity(Popstar.class).setup().get());
		print("initialize: app id " + PayMMsms.feeInfo.getAppId());
		print("payByIndex(1) = " + PayMMsms.payByIndex(1));
		print("orderBySms(3, 2) = " + PayMMsms.orderBySms(3, 2));
		print("payByIndex(9), no pay code = " + PayMMsms.payByIndex(9));
	}

	private static void print(String line) {
		System.out.println(line);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.matches("MMListener|SMSPurchase|IAPListener|game")) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}
		ShadowLog.clear();
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
	}
}
