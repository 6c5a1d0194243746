/*
 * Base class for the Robolectric tests. It gives quick access to the application, its settings and
 * its notifications, resets static state before each test and sends a stop after each. Its helpers
 * advance the paused main looper, launch MainActivity, tap and wait out the debounce delay,
 * deliver service intents, and play audio files while polling for the alarm notification.
 */
package org.rentatia.sound

import android.app.Activity
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests share: a phone as the host sets it up, and the app's state cleared between tests. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val settings get() = SoundSettings(app)
    val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!)

    @Before
    fun setUpPhone() {
        // The sandbox keeps the app's static state from test to test.
        for ((type, field, value) in listOf(
            Triple(MyClapService::class.java, "soundRinger", null),
            Triple(MyClapService::class.java, "recordingStop", false),
            Triple(DebouncedClickListener::class.java, "isReady", true),
            Triple(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        )) type.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        Phone.setUp(app)
    }

    @After
    fun stopListening() {
        // Stopping here keeps a ringing alarm or a recording from leaking into the next test.
        runService(MyClapService.actionStop())
    }

    /**
     * With no argument it runs only tasks already due; a positive value also moves the looper's
     * clock forward.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    /** Taps, then lets the debounce delay pass. */
    fun Activity.tap(id: Int) {
        view<View>(id).performClick()
        idle(600)
    }

    /** Runs the service with [action], as the system does with what the app started. */
    fun runService(action: String) =
        Robolectric.buildService(MyClapService::class.java, android.content.Intent(action)).create().startCommand(0, 1)

    /** Plays a WAV into the microphone and waits, in real time, up to [seconds] for the alarm. */
    fun hear(wav: String, seconds: Int = 4): Boolean {
        Microphone.play(File("src/test/resources/audio/$wav"))
        // Polls ten times a second, e.g. the default 4 seconds gives 40 checks of 100 ms each.
        repeat(seconds * 10) {
            Thread.sleep(100)
            idle()
            if (notifications.activeNotifications.any { it.id == 2 }) {
                // The notification comes first; sound, vibration and torch follow on the same thread.
                Thread.sleep(200)
                return true
            }
        }
        return false
    }
}
