/**
 * Told the outcome of a purchase by the pay center (QQAndroidPayCenter.pay). BuyMoney and SmsPan
 * implement it.
 */
public interface PayListener {
	/** result 0 is a successful charge, any other value a failure or a cancel. */
	void chargeResult(int result, String msg);

	void saveBuyInfo(String info);
}
