/*
 * Runs a chain of permission requests when the fragment is created, then leaves the screen by
 * popping it off the back stack. Control passes from onCreate to the notification request on
 * Android 13 and later, then to requestAudioPermission, then to the full-screen intent request on
 * Android 10 and later, and finally to navigateToAudioFragment. At each step the code either sees
 * the permission is already granted or launches a result launcher whose callback continues the
 * chain. A denial at the audio or full-screen step stops the chain with a toast and a snackbar, so
 * the screen stays up. navigateToAudioFragment branches on the device manufacturer to check extra
 * app ops or the overlay permission before popping back.
 */
package org.rentatia.sound.fragments

import android.Manifest
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.util.Locale
import org.rentatia.sound.DialogHelper
import org.rentatia.sound.R
import soundlist.AppPermissions
import soundlist.NativeAdFragment

class PermissionsFragment : NativeAdFragment() {

    private var dialogDismissed = false

    /**
     * This launcher is registered as a property so registration happens while the fragment is
     * being constructed, which the Activity Result API requires before the fragment reaches
     * STARTED. A grant ends the chain through navigateToAudioFragment, while a denial shows the
     * rationale both as a toast and as a snackbar and does not navigate.
     */
    private val fullScreenPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                navigateToAudioFragment() // ✅ permission granted, proceed
            } else {
                Toast.makeText(context, getString(R.string.show_permission_rationale), Toast.LENGTH_LONG).show()

                showPermissionDeniedSnackbar()
            }
        }

    /**
     * This is the RECORD_AUDIO callback. On a grant, Android 10 (Q) and later go on to the
     * full-screen intent check, and older versions go straight to navigateToAudioFragment.
     */
    private val audioPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Ask for full-screen intent next
                    requestFullScreenPermission()
                } else {
                    // Proceed to navigation for older versions
                    navigateToAudioFragment() // ✅ permission granted, proceed
                }
            } else {
                Toast.makeText(context, getString(R.string.show_permission_rationale), Toast.LENGTH_LONG).show()

                showPermissionDeniedSnackbar()
            }
        }

    /**
     * The result code is not inspected, so the screen is popped whatever the user chose on the
     * overlay settings screen.
     */
    private val overlayPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lifecycleScope.launch {
                navigateIfCurrent(
                    PermissionsFragmentDirections.actionPermissionsFragmentPopBackStack()
                )
            }
        }

    // Not needed for PermissionsFragment
    override fun updateUI(isPremiumPurchased: Boolean, adsEnabled: Boolean, text: String, interstitialAd: InterstitialAd?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Notification channels exist only from Android 8 (O), and creating the same id again on a
        // later onCreate does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel("myclapserviceid", "My Clap Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT)

            // Get the NotificationManager
            val notificationManager = requireContext().getSystemService(NotificationManager::class.java)
            // getSystemService can return null, and the safe call then just skips creating the
            // channel.
            notificationManager?.createNotificationChannel(channel)
        }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU). This
        // launcher is registered inside onCreate, which still comes before STARTED, and is
        // launched at once. Its callback subscribes to the messaging topic and continues to
        // requestAudioPermission whether or not notifications were granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationLauncher =
                registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                    FirebaseMessaging.getInstance().subscribeToTopic("com.find.phone.by.clap.finder.lostphone.whistle.doubleclap")
                        .addOnCompleteListener {
                            Log.v("tag","sucesss")
                        }
                    // Regardless of result, move forward
                    requestAudioPermission()
                }

            notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // For versions < Android 13, skip notification permission
            requestAudioPermission()
        }
    }


    /**
     * When RECORD_AUDIO is already granted, this skips the system prompt and takes the same next
     * step the launcher callback would take on a grant. Both paths therefore reach the full-screen
     * check on Q and later, or navigation on older versions.
     */
    private fun requestAudioPermission() {
        when {
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestFullScreenPermission()
                } else {
                    navigateToAudioFragment()
                }
            }

            else -> {
                audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }

    /**
     * Despite the name, every branch ends by leaving this screen through
     * actionPermissionsFragmentPopBackStack, either at once or after a dialog or a settings screen
     * returns. The manufacturer name is lower-cased with Locale.ROOT so the comparison does not
     * depend on the device locale.
     */
    private fun navigateToAudioFragment() {
        val manufacturer = Build.MANUFACTURER
        if ("xiaomi".equals(manufacturer.lowercase(Locale.ROOT))) {

            val context = requireContext()

            // The dialog appears if any one of the three app-op checks fails. Each check also
            // returns false when the reflective checkOp call fails, so on a device where that call
            // throws, the dialog always appears.
            if (!hasOverlayAppOpPermission(context) || !hasBackgroundStartPermission(context) || !hasAutoStartPermission(context)) {
                // Send the user to the MIUI permission editor
                val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                intent.putExtra("extra_pkgname", context.packageName)
                AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.disable_accessibility))
                    .setMessage(context.getString(R.string.renew_enable_accessibility_notice))

                    .setPositiveButton(context.getString(R.string.enable)) { dialog, which ->

                        try {
                            // If the vendor activity does not exist, the code falls back to the
                            // generic app-details screen. If that also throws
                            // ActivityNotFoundException, only a toast is shown.
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            try {
                                val fallbackIntent =
                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                DialogHelper.beforeExternalLaunch()
                                    startActivity(fallbackIntent) // Open generic Android app details settings
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.msg_cannot_open_details),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }


                    }
                    .setOnDismissListener {
                        // The dialog is not cancelable, so it is dismissed through the button,
                        // which also dismisses it after starting the settings activity. The screen
                        // is therefore popped whether or not that activity opened.
                        dialogDismissed = true

                        lifecycleScope.launch {
                            navigateIfCurrent(PermissionsFragmentDirections.actionPermissionsFragmentPopBackStack())
                        }
                    }

                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .show()

            } else if(!Settings.canDrawOverlays(context)) {
                // This branch is reached only when all three app ops are allowed. Overlay access
                // is then checked through the public Settings API and requested on the system
                // settings screen, which the package: URI scopes to this app.
                val requestIntent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.packageName)
                )
                DialogHelper.beforeExternalLaunch()
                overlayPermissionLauncher.launch(requestIntent)

            } else {
                lifecycleScope.launch {
                    navigateIfCurrent(PermissionsFragmentDirections.actionPermissionsFragmentPopBackStack())
                }
            }
            // The topic subscription runs after whichever branch was taken, without waiting for
            // the dialog or the settings result.
            FirebaseMessaging.getInstance().subscribeToTopic("com.find.phone.by.clap.finder.lostphone.whistle.doubleclap")

        } else {
            // Other manufacturers skip the app-op checks and only need overlay access. Unlike the
            // branch above, this path launches the settings screen without calling
            // DialogHelper.beforeExternalLaunch first.
            if(!Settings.canDrawOverlays(context)) {
                val requestIntent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context?.packageName)
                )
                overlayPermissionLauncher.launch(requestIntent)

            } else {
                lifecycleScope.launch {
                    navigateIfCurrent(PermissionsFragmentDirections.actionPermissionsFragmentPopBackStack())
                }
            }

            FirebaseMessaging.getInstance().subscribeToTopic("com.find.phone.by.clap.finder.lostphone.whistle.doubleclap")
        }
    }

    private fun showPermissionDeniedSnackbar() {
        // The host activity must contain a view with the id rootViewPermission, because
        // requireViewById throws when it is absent.
        Snackbar.make(ActivityCompat.requireViewById(requireActivity(), R.id.rootViewPermission), R.string.show_permission_rationale, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Calls AppOpsManager.checkOp by reflection, using the overload with parameters (int op, int
     * uid, String package), and passes op 25, the calling uid and the package name. Only
     * MODE_ALLOWED counts as granted. Any other mode, a missing method or any other exception,
     * including one thrown inside the invoked method, gives false.
     */
    fun hasBackgroundStartPermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return try {
            val appOpsClass = AppOpsManager::class.java
            val paramTypes = arrayOf(
                Integer.TYPE,
                Integer.TYPE,
                String::class.java
            )
            val method  = appOpsClass.getDeclaredMethod("checkOp", *paramTypes)
            val mode = method .invoke(
                appOps,
                25,
                Binder.getCallingUid(),
                context.packageName
            ) as Int
            mode == AppOpsManager.MODE_ALLOWED
        } catch (_: Exception) {
            false
        }
    }

    /**
     * The callers in this class reach this method only on Android 10 (Q) and later. Whether the
     * permission was already granted here or granted later through the launcher callback, the
     * chain continues to navigateToAudioFragment.
     */
    fun requestFullScreenPermission() {
        val permission = Manifest.permission.USE_FULL_SCREEN_INTENT
        when {
            ContextCompat.checkSelfPermission(
                requireContext(),
                permission
            ) == PackageManager.PERMISSION_GRANTED -> {
                // ✅ already granted
                navigateToAudioFragment()
            }
            else -> {
                fullScreenPermissionLauncher.launch(permission)
            }
        }
    }

    /**
     * Uses the same reflective checkOp call as hasBackgroundStartPermission, with a different op.
     * A false result means the op is not allowed or could not be queried.
     */
    fun hasAutoStartPermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return try {
            val appOpsClass = AppOpsManager::class.java
            val paramTypes = arrayOf(
                Integer.TYPE,
                Integer.TYPE,
                String::class.java
            )
            val method  = appOpsClass.getDeclaredMethod("checkOp", *paramTypes)
            val mode = method.invoke(
                appOps,
                10020, // MIUI AutoStart
                Binder.getCallingUid(),
                context.packageName
            ) as Int
            mode == AppOpsManager.MODE_ALLOWED
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Uses the same reflective pattern with op 24. Its result is combined with the other two
     * checks, so false here alone is enough to show the dialog.
     */
    fun hasOverlayAppOpPermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return try {
            val appOpsClass = AppOpsManager::class.java
            val paramTypes = arrayOf(
                Integer.TYPE,
                Integer.TYPE,
                String::class.java
            )
            val method  = appOpsClass.getDeclaredMethod("checkOp", *paramTypes)
            val mode = method.invoke(
                appOps,
                24,
                Binder.getCallingUid(),
                context.packageName
            ) as Int
            mode == AppOpsManager.MODE_ALLOWED
        } catch (_: Exception) {
            false
        }
    }

    companion object {
        /**
         * Checks every entry from AppPermissions.requiredPermissions and returns false at the
         * first one that is not granted, so an empty list yields true. Because it lives in the
         * companion object, it can be called with any Context and needs no instance of this
         * fragment.
         */
        fun hasAllRequiredPermissions(context: Context): Boolean {
            val requiredPermissions = AppPermissions.requiredPermissions()

            for (permission in requiredPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }

            return true
        }
    }

}
