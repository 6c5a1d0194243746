/*
 * Runs the real app under Robolectric as an interactive host: one JUnit test reads commands from
 * standard input, acts them out as clicks, drags, permission answers or waits, and prints the
 * screen after each. Between commands, tick advances the main looper and plays the phone's part:
 * it starts and stops the services and activities the app asked for and notes sounds that begin or
 * end. Phone installs system screens, a camera with a flash, permission answers and raw sound
 * lengths. Microphone feeds every AudioRecord with silence or a WAV file in real time. main runs
 * the test through JUnitCore so the host works as a plain program.
 */
package org.rentatia.sound

import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaPlayer
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.lang.reflect.Proxy
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * The app's host: starts the real MainActivity under Robolectric and does what a phone would do.
 * It reads one command a line from standard input and prints the screen after each; see README.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The app's back stack, oldest first: launch pushes, tick pops a finishing top, and the last
     * entry is the screen commands act on.
     */
    private val activities = mutableListOf<ActivityController<out Activity>>()
    /**
     * Running services by class name; a second start of the same service reuses its controller and
     * only delivers another start command.
     */
    private val services = mutableMapOf<String, ServiceController<*>>()
    /**
     * Every MediaPlayer the app created, filled by the create listener; both writers and readers
     * take its lock.
     */
    private val players = mutableListOf<MediaPlayer>()
    /**
     * Players seen playing at the last tick, so each start and end is reported once.
     */
    private val playing = mutableSetOf<MediaPlayer>()
    private val events = mutableListOf<String>()
    /**
     * Another app's screen now on show; while it is set, back, allow and deny answer it.
     */
    private var external: Intent? = null
    /**
     * The request code that screen was started for, or -1 when no result goes back.
     */
    private var externalRequest = -1
    private var toasts = 0
    private var torch = "off"
    /**
     * Torch switches since the last printout; more than one prints as flashing.
     */
    private var torchChanges = 0

    @Test
    fun run() {
        // Phone.setUp comes before the launch, so the system screens, camera and microphone exist
        // when MainActivity starts.
        Phone.setUp(app)
        ShadowMediaPlayer.setCreateListener { player, _ -> synchronized(players) { players.add(player) } }
        launch(Intent(app, MainActivity::class.java))
        print("start")
        // Reads to the end of input, skips blank lines and splits on whitespace runs; a failing
        // command becomes an error event instead of ending the session, and the screen is printed
        // either way.
        generateSequence(::readLine).map(String::trim).filter(String::isNotEmpty).forEach { line ->
            try {
                command(line.split(Regex("\\s+")))
            } catch (e: Exception) {
                events.add("error: $e")
            }
            print(line)
        }
    }

    private fun command(words: List<String>) {
        val top = activities.lastOrNull()?.get()
        when (words[0]) {
            "tap" -> repeat(words.getOrElse(2) { "1" }.toInt()) { find(words[1]).performClick() }
            "row" -> repeat(words.getOrElse(2) { "1" }.toInt()) {
                // Rows count from 1, as printView numbers them: row 3 clicks adapter position 2. A
                // row not laid out gives null, and the throw is reported as an error.
                list().findViewHolderForAdapterPosition(words[1].toInt() - 1)!!.itemView.performClick()
            }
            "slide" -> {
                val bar = find(words[1]) as SeekBar
                val listener = shadowOf(bar).onSeekBarChangeListener
                // A whole drag, so a listener that acts only on stop sees the new progress;
                // without a value the current one is replayed.
                listener.onStartTrackingTouch(bar)
                if (words.size > 2) bar.progress = words[2].toInt()
                listener.onStopTrackingTouch(bar)
            }
            "menu" -> shadowOf(top).clickMenuItem(id(words[1]))
            "back" -> back()
            "allow", "deny" -> answer(words[0] == "allow")
            "wait" -> repeat((words[1].toDouble() * 10).toInt()) { Thread.sleep(100); tick(100) }
            "play" -> Microphone.play(File(words[1]))
            "restart" -> {
                // Every screen is torn down, oldest first, and MainActivity starts afresh;
                // services and any outside screen are kept.
                activities.forEach { it.pause().stop().destroy() }
                activities.clear()
                launch(Intent(app, MainActivity::class.java))
            }
            "manufacturer" -> Phone.madeBy(listOfNotNull(app, top), words[1])
            "install" -> Phone.install(app, ComponentName.unflattenFromString(words[1])!!, words[2])
            else -> events.add("unknown command: ${words[0]}")
        }
        // A user's next step comes a second later; the microphone's reads go on meanwhile, and
        // short sounds are seen as they start and end.
        repeat(10) { Thread.sleep(70); tick(100) }
    }

    /** Runs what is due on the main thread, and hands on what the app started or sent. */
    private fun tick(millis: Long) {
        // Advances the main looper's clock by millis, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
        // Passes repeat until nothing is handed on, since a started service or activity may in
        // turn start another or finish.
        do {
            var handed = false
            shadowOf(app).nextStartedService?.let { startService(it); handed = true }
            // A stopped service is destroyed and forgotten, so a later start creates it again.
            shadowOf(app).nextStoppedService?.let { intent ->
                services.remove(intent.component!!.className)?.destroy()
                handed = true
            }
            shadowOf(app).nextStartedActivity?.let { open(it); handed = true }
            activities.lastOrNull()?.let { top ->
                if (top.get().isFinishing) {
                    // A finishing top screen is torn down, and the one beneath is restarted and
                    // resumed.
                    activities.removeLast().pause().stop().destroy()
                    activities.lastOrNull()?.restart()?.resume()
                    handed = true
                }
            }
            shadowOf(Looper.getMainLooper()).idle()
        } while (handed)
        // Counts each change of torch state and remembers the new one.
        Phone.torch(app).let { if (it != torch) torchChanges++.also { _ -> torch = it } }
        synchronized(players) {
            // A player whose state forbids isPlaying counts as silent; add and remove return true
            // only on a change, so a long sound gives one started and one ended line.
            players.forEach { player ->
                val now = try { player.isPlaying } catch (e: IllegalStateException) { false }
                if (now && playing.add(player)) events.add("sound started: ${Phone.rawName(shadowOf(player).dataSource)}")
                if (!now && playing.remove(player)) events.add("sound ended: ${Phone.rawName(shadowOf(player).dataSource)}")
            }
        }
    }

    /**
     * Only explicit intents work, since the class comes from the intent's component.
     */
    private fun startService(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<android.app.Service>
        val controller = services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }
        // Every start is delivered with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1)
        // A service that stopped itself while handling the start is destroyed at once.
        if (shadowOf(controller.get()).isStoppedBySelf) services.remove(type.name)?.destroy()
    }

    private fun open(intent: Intent) {
        val component = intent.component
        // Permission requests are answered by Phone.answer, so their for-result record is only
        // taken off the top activity and no screen opens.
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            activities.lastOrNull()?.let { shadowOf(it.get()).nextStartedActivityForResult }
        } else if (component != null && component.packageName == app.packageName) {
            @Suppress("UNCHECKED_CAST")
            launch(intent, Class.forName(component.className) as Class<out Activity>)
        } else {
            // Anything else is another app's screen; its request code is kept only when the top
            // activity's next for-result record carries this same intent.
            val forResult = activities.lastOrNull()?.let { shadowOf(it.get()).nextStartedActivityForResult }
            external = intent
            externalRequest = if (forResult?.intent == intent) forResult.requestCode else -1
            events.add("opened outside the app: ${intent.action ?: component?.flattenToShortString()} ${intent.dataString ?: ""}")
        }
    }

    private fun launch(intent: Intent, type: Class<out Activity> = MainActivity::class.java) {
        // The current top is paused and stopped before the new screen is set up through to
        // resumed.
        activities.lastOrNull()?.pause()?.stop()
        activities.add(Robolectric.buildActivity(type, intent).setup())
    }

    private fun back() {
        val dialog = ShadowDialog.getLatestDialog()
        // Back goes first to an outside screen, cancelling it, then to a dialog on show, then to
        // the top activity.
        when {
            external != null -> returnFromOutside(Activity.RESULT_CANCELED)
            dialog != null && dialog.isShowing -> dialog.onBackPressed()
            else -> activities.lastOrNull()?.get()?.onBackPressed()
        }
    }

    /** The user's answer to the permission request or the settings screen on show. */
    private fun answer(allow: Boolean) {
        // The overlay settings screen is answered by setting the overlay permission and returning
        // OK or cancelled; any other answer goes to a pending runtime permission request.
        if (external?.action == Settings.ACTION_MANAGE_OVERLAY_PERMISSION) {
            ShadowSettings.setCanDrawOverlays(allow)
            return returnFromOutside(if (allow) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        }
        if (!Phone.answer(activities.last().get(), allow)) events.add("nothing asks")
    }

    private fun returnFromOutside(resultCode: Int) {
        val intent = external!!
        // The outside screen closes either way; a result goes back only when it was started for
        // one.
        external = null
        if (externalRequest >= 0) shadowOf(activities.last().get()).receiveResult(intent, resultCode, null)
    }

    private fun windows(): List<View> {
        val dialog = ShadowDialog.getLatestDialog()
        val decor = activities.lastOrNull()?.get()?.window?.decorView
        // A showing dialog comes first, so find and list look in it before the activity below.
        return listOfNotNull(dialog?.takeIf { it.isShowing }?.window?.decorView, decor)
    }

    /**
     * The app's id of that name is tried first, then the framework's, so message reaches
     * android.R.id.message; getIdentifier gives 0 for an unknown name.
     */
    private fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)
        .takeIf { it != 0 } ?: app.resources.getIdentifier(name, "id", "android")

    /**
     * The first window holding the view wins; an unknown name throws, which run records as an
     * error.
     */
    private fun find(name: String): View = windows().firstNotNullOfOrNull { it.findViewById<View?>(id(name)) }
        ?: error("no view $name on the screen")

    private fun list(): RecyclerView = windows().firstNotNullOfOrNull { lists(it).firstOrNull() }
        ?: error("no list on the screen")

    /**
     * A view that is not shown is skipped with all it contains, so a hidden list is never chosen.
     */
    private fun lists(view: View): List<RecyclerView> = when {
        !view.isShown -> emptyList()
        view is RecyclerView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun print(command: String) {
        // The command is echoed after >, then indented lines: events, a new toast, the screen,
        // notifications, services and hardware.
        println("> $command")
        events.forEach { println("  $it") }
        events.clear()
        if (ShadowToast.shownToastCount() > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        val top = activities.lastOrNull()?.get()
        when {
            top == null -> println("  (no screen: the app is closed)")
            external != null -> println("  screen: outside the app, ${external!!.action ?: external!!.component?.className} (allow / deny / back)")
            else -> {
                println("  screen: ${top.javaClass.simpleName} ${(top as? AppCompatActivity)?.supportActionBar?.title ?: ""}")
                shadowOf(top).optionsMenu?.takeIf { it.size() > 0 }?.let { menu ->
                    println("  action bar items: " + (0 until menu.size()).joinToString { menu.getItem(it).title.toString() })
                }
                // Reversed, so the activity prints first and a dialog over it last.
                windows().reversed().forEach { printView(it, "    ") }
                // A permission request not yet answered is listed with its choices.
                Phone.asks(top)?.let { println("  asks: ${it.requestedPermissions.joinToString()} (allow / deny)") }
            }
        }
        val manager = app.getSystemService(NotificationManager::class.java)!!
        shadowOf(manager).activeNotifications.forEach {
            val extras = it.notification.extras
            // A full-screen intent shows as the short class name of the activity it would start.
            val fullScreen = it.notification.fullScreenIntent?.let { " (full screen: ${shadowOf(it).savedIntent.component?.shortClassName})" } ?: ""
            println("  notification ${it.id}: ${extras.getCharSequence("android.title")} ${extras.getCharSequence("android.text") ?: ""}$fullScreen")
        }
        println("  services: ${services.keys.map { it.substringAfterLast('.') }.ifEmpty { listOf("none") }.joinToString()}")
        println("  microphone: ${if (Microphone.isRecording()) "recording" else "off"}; vibrating: ${shadowOf(app.getSystemService(Vibrator::class.java)!!).isVibrating}; torch: ${if (torchChanges > 1) "flashing" else torch}")
        torchChanges = 0
        System.out.flush()
    }

    private fun printView(view: View, indent: String) {
        if (!view.isShown) return
        // Only positive ids are looked up; an id with no resource entry makes getResourceEntryName
        // throw, and the view prints unnamed.
        val name = if (view.id > 0) try { app.resources.getResourceEntryName(view.id) } catch (e: Exception) { null } else null
        val label = name?.let { "[$it] " } ?: ""
        // Branch order matters: CompoundButton is a kind of TextView, and RecyclerView a kind of
        // ViewGroup, so each is tested first.
        when (view) {
            is CompoundButton -> println("$indent$label${view.javaClass.simpleName} \"${view.text}\" ${if (view.isChecked) "on" else "off"}")
            is TextView -> if (name != null || view.text.isNotEmpty()) println("$indent$label${view.javaClass.simpleName} \"${view.text}\"")
            is SeekBar -> println("$indent${label}SeekBar ${view.progress} of 0..${view.max}")
            is ImageView -> if (name != null) {
                // A named image with no drawable prints nothing; one not made from a resource
                // prints none.
                val drawable = shadowOf(view.drawable ?: return).createdFromResId
                val image = if (drawable > 0) app.resources.getResourceEntryName(drawable) else "none"
                println("$indent${label}ImageView $image${view.contentDescription?.let { " \"$it\"" } ?: ""}")
            }
            is RecyclerView -> {
                println("$indent${label}list of ${view.adapter?.itemCount ?: 0}")
                (0 until view.childCount).forEach {
                    // Rows are numbered from 1 by adapter position, the numbers the row command
                    // takes.
                    println("$indent  row ${view.getChildAdapterPosition(view.getChildAt(it)) + 1}:")
                    printView(view.getChildAt(it), "$indent    ")
                }
            }
            is ViewGroup -> {
                // Layouts are not printed themselves, only their children at the same indent; an
                // empty one prints only when it has an id.
                if (view.childCount == 0 && name != null) println("$indent$label${view.javaClass.simpleName}")
                (0 until view.childCount).forEach { printView(view.getChildAt(it), indent) }
            }
        }
    }
}

/** The phone's own parts: other apps' screens, the torch, the microphone and sound files. */
object Phone {
    /**
     * Raw resources by their start offset in the package, giving each its name and play length in
     * ms.
     */
    private val rawFiles = mutableMapOf<Long, Pair<String, Int>>()

    fun setUp(app: android.app.Application) {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity answers, so only screens installed here can open.
        shadowOf(app).checkActivities(true)
        for ((action, scheme) in listOf(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION to "package",
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS to null,
            Intent.ACTION_VIEW to "https",
            PackageManager.ACTION_REQUEST_PERMISSIONS to null
        )) {
            // The permission screen's intent names the permission controller's package.
            val owner = app.packageManager.permissionControllerPackageName.takeIf { action == PackageManager.ACTION_REQUEST_PERMISSIONS }
            // Other system screens belong to com.android.settings; the https ACTION_VIEW filter
            // acts as a browser.
            install(app, ComponentName(owner ?: "com.android.settings", action), action, scheme)
        }
        val camera = app.getSystemService(CameraManager::class.java)!!
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Camera 0 reports a flash, so the torch can be switched.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(camera).addCamera("0", characteristics)
        ShadowAudioRecord.setSourceProvider { Microphone }
        // Each MediaPlayer gets the raw file's length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(durationOf(it), 0) }
        Microphone.play(null)
        for (field in R.raw::class.java.fields) {
            // A tone of 16,044 bytes lasts (16,044 - 44) / 16 = 1000 ms, as 8,000 two-byte samples
            // take 16 bytes a millisecond.
            app.resources.openRawResourceFd(field.getInt(null)).use {
                // The tones are 16-bit mono at 8 kHz after a 44-byte header.
                rawFiles[it.startOffset] = field.name to ((it.length - 44) / 16).toInt()
            }
        }
    }

    /**
     * The last request answered, compared by identity, so it is not shown again while a new
     * request is.
     */
    private var answered: Any? = null

    /** The permission request on show, if the system's permission screen has not answered it. */
    fun asks(activity: Activity) = shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered }

    /** The user's answer on the system's permission screen, returned to the activity as a phone does. */
    fun answer(activity: Activity, allow: Boolean): Boolean {
        // With no pending request nothing happens and false is returned.
        val request = asks(activity) ?: return false
        answered = request
        // Permissions are granted only on allow; deny leaves them as they were.
        if (allow) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val data = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
        // The answer goes through Activity's private dispatchActivityResult with the
        // requestPermissions key, by reflection, so the activity's permission callback gets the
        // names and one result each.
        Activity::class.java.getDeclaredMethod(
            "dispatchActivityResult", String::class.java, Int::class.java, Int::class.java, Intent::class.java, String::class.java
        ).apply { isAccessible = true }.invoke(activity, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data, "host")
        return true
    }

    /** Sets the phone's maker. On a Xiaomi phone MIUI's app ops keep a new app from starting by itself. */
    fun madeBy(contexts: List<Context>, manufacturer: String) {
        // Any name is set; only xiaomi, in any case, goes on to change app ops.
        ShadowBuild.setManufacturer(manufacturer)
        if (!manufacturer.equals("xiaomi", true)) return
        val field = AppOpsManager::class.java.getDeclaredField("mService").apply { isAccessible = true }
        for (context in contexts) {
            val ops = context.getSystemService(AppOpsManager::class.java)
            val service = field.get(ops)
            // The proxy answers MODE_IGNORED to a checkOperation call for operation 10020 and
            // passes every other call to the real service.
            field.set(ops, Proxy.newProxyInstance(service.javaClass.classLoader, service.javaClass.interfaces) { _, method, args ->
                if (method.name.startsWith("checkOperation") && args[0] == 10020) AppOpsManager.MODE_IGNORED
                else method.invoke(service, *(args ?: emptyArray()))
            })
        }
    }

    /** Installs another app's screen, which opens for [action]. */
    fun install(app: android.app.Application, component: ComponentName, action: String, scheme: String? = null) {
        // The default category lets implicit startActivity calls resolve the screen, and the
        // scheme narrows it, so an https ACTION_VIEW reaches it.
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            scheme?.let { addDataScheme(it) }
        })
    }

    /**
     * Any failure reading camera 0 counts as off.
     */
    fun torch(app: android.app.Application) =
        if (runCatching { shadowOf(app.getSystemService(CameraManager::class.java)!!).getTorchMode("0") }.getOrDefault(false)) "on" else "off"

    /** MediaPlayer's data source of a raw file is its descriptor and its offset in the package. */
    private fun raw(source: DataSource?): Pair<String, Int>? {
        // The data source's private string is read by reflection; it ends with the file's offset.
        val key = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String
        // The longest matching offset wins: a key ending in 1044 matches both 44 and 1044, and
        // 1044 is chosen.
        return rawFiles.entries.filter { key.endsWith(it.key.toString()) }.maxByOrNull { it.key.toString().length }?.value
    }

    fun rawName(source: DataSource?) = raw(source)?.first ?: "unknown"

    /**
     * An unknown source plays for 1000 ms.
     */
    private fun durationOf(source: DataSource) = raw(source)?.second ?: 1000
}

/** The microphone: it hears silence, or the WAV file last played into it, in real time. */
object Microphone : ShadowAudioRecord.AudioRecordSource {
    private const val RATE = 16000L
    private val opened = System.nanoTime()
    /**
     * Samples handed out so far, counted from opened.
     */
    private var heard = 0L
    /**
     * Volatile, as play and the reads may run on different threads.
     */
    @Volatile private var clip = FloatArray(0)
    @Volatile private var clipStart = 0L
    @Volatile private var lastRead = 0L

    /** Gives what was heard since the last read; what the buffer can't hold is lost. */
    override fun readInFloatArray(audioData: FloatArray, offsetInFloats: Int, sizeInFloats: Int, isBlocking: Boolean): Int {
        // isBlocking is ignored: a read never waits and may return 0.
        lastRead = System.nanoTime()
        val total = (lastRead - opened) * RATE / 1_000_000_000L
        // Only what the buffer holds is given: two seconds in with nothing heard, 32,000 are due,
        // a 15,600 buffer skips to sample 16,400 and returns 15,600.
        heard = maxOf(heard, total - sizeInFloats)
        val count = (total - heard).toInt()
        for (i in 0 until count) {
            // With the clip played one second after opened, stream sample 16,100 is clip sample
            // 100; indexes before or past the clip give silence.
            val index = ((opened - clipStart) * RATE / 1_000_000_000L + heard + i).toInt()
            audioData[offsetInFloats + i] = clip.getOrElse(index) { 0f }
        }
        heard += count
        return count
    }

    /** Whether it was read in the last 600 ms: the classifier reads it every half second. */
    fun isRecording() = System.nanoTime() - lastRead < 600_000_000L

    /** Plays a 16 kHz 16-bit mono WAV file into the microphone from now on; null for silence. */
    fun play(file: File?) {
        // No file leaves only a 44-byte header, so the clip is empty and every read is silent.
        val bytes = file?.readBytes() ?: ByteArray(44)
        // Each little-endian sample joins the masked low byte with the signed high byte and scales
        // to -1..1: bytes 00 80 give -32768, or -1.0.
        clip = FloatArray((bytes.size - 44) / 2) {
            ((bytes[44 + 2 * it].toInt() and 0xff) or (bytes[45 + 2 * it].toInt() shl 8)) / 32768f
        }
        clipStart = System.nanoTime()
    }
}

fun main() {
    // Failures print their traces, and the exit code is 1 when the test failed.
    val result = JUnitCore().run(Start::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
