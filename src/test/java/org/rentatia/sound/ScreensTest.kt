/*
 * Runs MainActivity with the overlay and both permissions already granted, so a tap on the icon
 * goes straight to listening. The tests read the queue of started services to see which action
 * each screen change sends. When they need the ringer to act, they run the service themselves.
 */
package org.rentatia.sound

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** Jobs J1, J2, J5, J7 and J11: the main screen, its icon and the song list. */
class ScreensTest : AppTest() {

    @Before
    fun allowOverlay() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Drains the queue of started services, so calling it and ignoring the result clears earlier
     * starts.
     */
    private fun startedActions() = generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList()

    @Test
    fun theMainScreenOpensOff() {
        val screen = launch().get()
        val icon = screen.view<ImageView>(R.id.imageView)
        assertEquals("off", icon.contentDescription)
        assertEquals(R.drawable.off_state_3, shadowOf(icon.drawable).createdFromResId)
        assertEquals(screen.getString(R.string.enable_clap_sound), screen.view<TextView>(R.id.statusText).text)
        assertEquals(View.INVISIBLE, screen.view<View>(R.id.statusLayout).visibility)
        // Opening the screen while listening is off sends a stop action.
        assertEquals(listOf(MyClapService.actionStop()), startedActions())
    }

    @Test
    fun tappingTheIconStartsListening() {
        val screen = launch().get()
        startedActions()
        screen.tap(R.id.imageView)
        val icon = screen.view<ImageView>(R.id.imageView)
        assertEquals("on", icon.contentDescription)
        assertEquals(R.drawable.stat_sys_has_flashing_audio, shadowOf(icon.drawable).createdFromResId)
        assertEquals(View.VISIBLE, screen.view<View>(R.id.statusLayout).visibility)
        assertEquals(listOf(MyClapService.actionStart()), startedActions())
        // Delivers the start the screen queued, since the shadow only records it; recording must
        // begin within 600 ms of real time.
        runService(MyClapService.actionStart())
        assertTrue(MyClapService.isServiceEnabled())
        Thread.sleep(600)
        assertTrue(Microphone.isRecording())
    }

    @Test
    fun tappingTheIconAgainStopsListeningForGood() {
        // Listening is on before the screen opens, so the icon starts in the on state.
        runService(MyClapService.actionStart())
        val controller = launch()
        assertEquals("on", controller.get().view<ImageView>(R.id.imageView).contentDescription)
        startedActions()
        controller.get().tap(R.id.imageView)
        assertEquals("off", controller.get().view<ImageView>(R.id.imageView).contentDescription)
        assertEquals(listOf(MyClapService.actionStop()), startedActions())
        assertFalse(MyClapService.isServiceEnabled())
        // Recreating the activity reads the state again and still shows off, so the stop was
        // stored.
        controller.recreate()
        assertEquals("off", controller.get().view<ImageView>(R.id.imageView).contentDescription)
    }

    @Test
    fun aQuickSecondTapIsDropped() {
        val screen = launch().get()
        val icon = screen.view<ImageView>(R.id.imageView)
        icon.performClick()
        // This click falls within the debounce delay and is dropped, so the icon flips only once,
        // to on.
        icon.performClick()
        idle(600)
        assertEquals("on", icon.contentDescription)
        // After 600 ms a click goes through again and flips the icon back at once.
        icon.performClick()
        assertEquals("off", icon.contentDescription)
    }

    @Test
    fun theSongListReturnsToTheMainScreen() {
        val screen = launch().get()
        screen.tap(R.id.button)
        val list = screen.view<RecyclerView>(R.id.recyclerView)
        // Six songs, with the nasty_girl string in the third row.
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(screen.getString(R.string.nasty_girl), list.getChildAt(2).findViewById<TextView>(R.id.content)!!.text)
        // Choosing a song returns to the main screen with listening still off.
        list.getChildAt(2).performClick()
        idle(600)
        assertEquals("off", screen.view<ImageView>(R.id.imageView).contentDescription)
        screen.tap(R.id.button)
        // childCount shows that all six rows are laid out again after returning.
        assertEquals(6, screen.view<RecyclerView>(R.id.recyclerView).childCount)
    }
}
