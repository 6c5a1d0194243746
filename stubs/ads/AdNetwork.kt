// Stand-in for the ad network, which can't be reached here: it has no ads, so nothing is shown.
package ads

import android.app.Activity
import android.util.Log

object AdNetwork {
    private const val TAG = "AdNetwork"

    fun showBanner(activity: Activity, delayMillis: Int) {
        Log.i(TAG, "no banner to show")
    }

    fun refresh() {
        Log.i(TAG, "no ads to refresh")
    }

    fun beforeExternalLaunch() {
        Log.i(TAG, "no app-open ad to hold back")
    }
}
