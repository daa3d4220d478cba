/*
 * Stand-in for the payment providers' SDK (app-store / billing service, not to be rebuilt or had
 * here): it takes no payment. Every purchase answers unpaid.
 */
package billing;

public class BillingClient {

    /** Asks the provider of the mode to pay the amount; always unpaid here. */
    public static boolean pay(String mode, String product) {
        return false;
    }
}
