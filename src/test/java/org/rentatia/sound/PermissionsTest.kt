/*
 * Starts from the main screen with nothing granted and follows the permission flow through
 * PermissionsFragment. Requests arrive one permission at a time and are answered through the Phone
 * helper. One test grants everything and ends in the overlay setting; the other denies the
 * microphone.
 */
package org.rentatia.sound

import android.app.Activity
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/** Job J6: the permissions asked for before listening starts. */
class PermissionsTest : AppTest() {

    private fun Activity.destination() = Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination!!.id

    @Test
    fun theChainEndsInTheOverlaySettingAndListening() {
        val screen = launch().get()
        screen.tap(R.id.imageView)
        // Tapping the icon without permissions sets the recording-stop flag and opens
        // PermissionsFragment instead of listening.
        assertTrue(MyClapService.isRecordingStop())
        assertEquals(R.id.PermissionsFragment, screen.destination())
        // The requests come in this order, each for a single permission.
        for (permission in listOf("POST_NOTIFICATIONS", "RECORD_AUDIO", "USE_FULL_SCREEN_INTENT")) {
            assertEquals("android.permission.$permission", Phone.asks(screen)!!.requestedPermissions.single())
            Phone.answer(screen, true)
            idle()
        }
        val overlay = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        ShadowSettings.setCanDrawOverlays(true)
        // Hands the overlay screen's result back only after the shadow reports that overlays are
        // allowed.
        shadowOf(screen).receiveResult(overlay.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(R.id.FirstFragment, screen.destination())
        assertEquals("on", screen.view<ImageView>(R.id.imageView).contentDescription)
        // Drains every queued service start; the last one must be the start action.
        assertEquals(MyClapService.actionStart(), generateSequence { shadowOf(app).nextStartedService }.last().action)
    }

    @Test
    fun aDeniedMicrophoneShowsTheRationaleAndStays() {
        val screen = launch().get()
        screen.tap(R.id.imageView)
        Phone.answer(screen, true)
        idle()
        // The first answer grants notifications. The second denies the microphone, which shows the
        // rationale in both a toast and a snackbar and asks for nothing further.
        Phone.answer(screen, false)
        idle()
        val rationale = screen.getString(R.string.show_permission_rationale)
        assertEquals(rationale, ShadowToast.getTextOfLatestToast())
        assertEquals(rationale, screen.view<TextView>(com.google.android.material.R.id.snackbar_text).text)
        assertEquals(R.id.PermissionsFragment, screen.destination())
        assertEquals(null, Phone.asks(screen))
    }
}
