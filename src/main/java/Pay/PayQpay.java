package Pay;

/**
 * Settings of the Qpay channel; the SMS order passes its order type on.
 */
public class PayQpay {
	public static int orderType = 0;
}
