package unnamed;

/**
 * Stand-in for the billing service that sold the game's paid items. No payment can be made here:
 * every purchase answers unpaid, unless a test has called setPaid.
 */
public final class Billing {
    private static boolean paid = false;

    private Billing() {
    }

    /**
     * Asks for the purchase of paid item index; true only when it was paid.
     */
    public static synchronized boolean purchase(int index) {
        return paid;
    }

    /**
     * For tests only: whether later purchases answer paid.
     */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }
}
