/*
 * Base fragment for screens that host a native ad: on every pause it detaches the ad view held in
 * nativeAdView and hides adContainer. Navigation through navigateIfCurrent happens only while this
 * fragment is the NavController's current destination. Subclasses implement updateUI.
 */
package soundlist

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAdView

abstract class NativeAdFragment : Fragment() {
    private var nativeAdView: NativeAdView? = null
    private var adContainer: FrameLayout? = null

    // Detaches the native ad view from its parent and hides the container
    private fun detachNativeAd(layout: FrameLayout?) {
        // Clearing the parent removes every child of that parent, not only the ad, and a null
        // parent skips this step.
        nativeAdView?.let { ad ->
            (ad.parent as ViewGroup?)?.removeAllViews()
        }
        layout?.visibility = View.GONE
    }
    
    abstract fun updateUI(
        inline: Boolean,
        top: Boolean,
        string: String,
        ad: InterstitialAd? = null
    )

    override fun onPause() {
        super.onPause()
        Log.v("tag", "native=paused")
        // Clean up the ad
        detachNativeAd(adContainer)
    }
    
    // Navigates only while this fragment is the current destination
    fun navigateIfCurrent(directions: NavDirections) {
        val navController = findNavController()
        // Fragment destinations are checked first, then dialog destinations. Any other destination
        // type yields null, which never equals a class name, so navigation is skipped.
        val currentDestinationName = (navController.currentDestination as? FragmentNavigator.Destination)?.className
            ?: (navController.currentDestination as? DialogFragmentNavigator.Destination)?.className
        // The runtime class name of the concrete subclass, so the check matches the subclass
        // registered in the graph. A second call after the first navigation has moved the
        // destination does nothing.
        val expectedFragmentName = this::class.java.name
        if (currentDestinationName == expectedFragmentName) {
            navController.navigate(directions)
        }
    }
}
