/*
 * Drives the real service and ringer with recorded sounds, and checks the alarm notification, the
 * activity launch, the player, the vibrator and the torch. Each test starts the service and feeds
 * a WAV through hear. It mixes real sleeps, because the audio plays in real time, with idling of
 * the main looper.
 */
package org.rentatia.sound

import android.os.Vibrator
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs J3, J4 and J10: what the listening service hears, and the alarm it raises. */
class AlarmTest : AppTest() {
    /**
     * These are getters rather than fields, so each read sees the current vibrator, torch state
     * and player; a null player therefore shows the ringer has released it.
     */
    private val vibrator get() = shadowOf(app.getSystemService(Vibrator::class.java)!!)
    private val torch get() = Phone.torch(app)
    private val player get() = MyClapService.ringer(app).getPlayer()

    @Test
    fun clapsRaiseTheAlarmOnceUntilTheDurationEnds() {
        // A two-second alarm, so the idle(2000) below outlasts it.
        settings.put(SoundSettings.DURATION, 2)
        runService(MyClapService.actionStart())
        assertTrue(hear("claps.wav"))
        val alarm = notifications.activeNotifications.single { it.id == 2 }.notification
        assertEquals("Clap Detected", alarm.extras.getString("android.title"))
        assertEquals(ClapActivity::class.java.name, shadowOf(alarm.fullScreenIntent).savedIntent.component!!.className)
        // The receiver opens the screen that turns the alarm off.
        assertEquals(ClapActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(player!!.isPlaying)
        assertTrue(vibrator.isVibrating)
        assertTrue(torchFlashes())
        // The rest of the claps are heard while it rings, and raise nothing more.
        Thread.sleep(1500)
        idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // Moves the main looper's clock past the two-second duration, then gives the shutdown a
        // moment of real time.
        idle(2000)
        Thread.sleep(300)
        assertTrue(notifications.activeNotifications.none { it.id == 2 })
        assertFalse(vibrator.isVibrating)
        assertEquals("off", torch)
        assertEquals(null, player)
    }

    @Test
    fun aWhistleRaisesTheAlarmAndSilenceNothing() {
        runService(MyClapService.actionStart())
        assertFalse(hear("silence.wav", 2))
        assertTrue(hear("whistle.wav"))
    }

    @Test
    fun turnOffStopsTheRingingAlarm() {
        runService(MyClapService.actionStart())
        assertTrue(hear("claps.wav"))
        val screen = Robolectric.buildActivity(ClapActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.turnOffButton)!!.performClick()
        Thread.sleep(300)
        assertTrue(screen.isFinishing)
        assertTrue(notifications.activeNotifications.none { it.id == 2 })
        assertFalse(vibrator.isVibrating)
        assertEquals("off", torch)
        assertEquals(null, player)
    }

    @Test
    fun theRingerFollowsTheSettings() {
        // Clap detection, vibration and the torch are switched off and the Drum sound is chosen,
        // all before start reads them.
        settings.put(SoundSettings.CLAP, false)
        settings.put(SoundSettings.VIBRATION, false)
        settings.put(SoundSettings.TORCH, false)
        settings.put(SoundSettings.SOUND, "Drum")
        runService(MyClapService.actionStart())
        assertFalse(hear("claps.wav", 2))
        assertTrue(hear("whistle.wav"))
        assertFalse(vibrator.isVibrating)
        assertFalse(torchFlashes())
        // The chosen name Drum ends up playing the raw resource drum_sound.
        assertEquals("drum_sound", Phone.rawName(shadowOf(player!!).dataSource))
    }

    /** The torch flashes: it is on at some moment of the next half second. */
    private fun torchFlashes() = (1..25).any { Thread.sleep(20); Phone.torch(app) == "on" }
}
