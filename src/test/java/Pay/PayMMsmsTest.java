/*
 * Robolectric tests of PayMMsms: each test starts from a fresh instance initialized on an activity
 * built by Robolectric. They check the billing stub's outcome through the last log line of a tag,
 * the latest toast and whether a payOK line for the index was logged under the game tag.
 */
package Pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnetro.Popstar.Popstar;

import java.lang.reflect.Field;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayMMsmsTest {

	@Before
	public void setUp() throws Exception {
		// Clears both private statics so initialize runs again instead of reusing the previous
		// test's instance.
		for (String name : new String[] {"instance", "smsPurchase"}) {
			Field field = PayMMsms.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		PayMMsms.initialize(Robolectric.buildActivity(Popstar.class).setup().get());
	}

	@After
	public void tearDown() {
		// Restores the stub's result to 1100, the outcome the other tests assume when they set
		// none.
		SMSPurchase.setBillingResult(1100);
	}

	private static String lastLog(String tag) {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// An empty string when the tag has logged nothing, so asserts fail instead of throwing.
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	private static boolean granted(int id) {
		return ShadowLog.getLogsForTag("game").stream().anyMatch(l -> l.msg.equals("payOK " + id));
	}

	@Test
	public void initializeLoadsFeeDataAndRegistersListener() {
		assertEquals("00000000000002", PayMMsms.feeInfo.getPayCode(1));
		assertEquals("Init finish, status code = " + SMSPurchase.INIT_OK, lastLog("MMListener"));
	}

	@Test
	public void payByIndexOrdersThroughSdkInvoker() {
		assertEquals(0, PayMMsms.payByIndex(1));
		assertEquals("order {Index=1}", lastLog("SMSPurchase"));
		assertEquals("billing finish, status code = 1100", lastLog("MMListener"));
		// 1100 maps to result 1: the SDK's reason text is shown as a toast and nothing is granted;
		// index 9 is out of range and gives -1.
		assertTrue(lastLog("IAPListener").startsWith("order type 6 index 1 pay code 00000000000002: result 1"));
		assertEquals(SMSPurchase.getReason(1100), ShadowToast.getTextOfLatestToast());
		assertFalse(granted(1));
		assertEquals(-1, PayMMsms.payByIndex(9));
	}

	@Test
	public void orderBySmsOrdersThroughSmsPay() {
		assertEquals(0, PayMMsms.orderBySms(3, 2));
		assertTrue(lastLog("SMSPurchase").contains("Paycode=00000000000003"));
		assertTrue(lastLog("IAPListener").startsWith("order type 3 index 2 pay code 00000000000003: result 1"));
		assertEquals(-1, PayMMsms.orderBySms(3, 12));
	}

	@Test
	public void resultCodesMapToPayResults() {
		// Pairs of stub code and expected result: 1001 and 1214 give 0, 1201 gives 2 and 1100
		// gives 1.
		int[][] mapping = {{1001, 0}, {1214, 0}, {1201, 2}, {1100, 1}};
		for (int[] pair : mapping) {
			SMSPurchase.setBillingResult(pair[0]);
			PayMMsms.orderBySms(3, 0);
			assertTrue(lastLog("IAPListener").contains(": result " + pair[1] + ", code " + pair[0]));
		}
	}

	@Test
	public void paidAnswerGrantsTheOrderThroughNativeCode() {
		SMSPurchase.setBillingResult(1001);
		PayMMsms.payByIndex(4);
		assertTrue(granted(4));
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
	}
}
