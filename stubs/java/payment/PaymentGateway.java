// Stand-in for a payment service: it takes no money and answers unpaid. Only a test's own call to
// setPaid makes it answer paid.
package payment;

public class PaymentGateway {

	private static boolean paid;

	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static boolean pay(String item, String amount) {
		return paid;
	}
}
