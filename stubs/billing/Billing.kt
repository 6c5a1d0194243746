// Stand-in for the app store's billing, which can't be reached here: the upgrade is unpaid and a
// purchase answers unpaid. Only a test's own call sets it paid.
package billing

import android.app.Activity

object Billing {
    private var purchased = false

    fun isPurchased() = purchased

    /** Answers [onResult] with whether the upgrade is bought. */
    fun launchPurchase(activity: Activity, onResult: (Boolean) -> Unit) = onResult(purchased)

    /** For tests alone. */
    fun setPurchasedForTest(paid: Boolean) {
        purchased = paid
    }
}
