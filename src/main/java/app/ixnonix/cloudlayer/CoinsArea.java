package app.ixnonix.cloudlayer;

/**
 * The coin packages, listed and bought as PaymentAreaNew does with the gold plans.
 */
public class CoinsArea extends PaymentAreaNew {

    @Override
    int[] Plans() {
        return new int[]{R.string.coins, R.array.coins_packages_names, R.array.coins_packages_about, R.array.coins_packages_products};
    }
}
