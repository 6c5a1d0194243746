/*
 * SoundRinger listens to the microphone through a TensorFlow Lite audio classifier. When a
 * returned label mentions clapping, hands, finger snapping or a whistle, it raises an alarm: a
 * high-priority notification, a broadcast, the chosen sound at full music volume, and optionally
 * vibration and a blinking torch. start() clears any previous run, builds the classifier and
 * recorder, and schedules classifyAudio on a single-thread executor. A detection calls sendAlarm,
 * which launches a coroutine that undoes every effect after the configured number of seconds. The
 * ringing flag keeps further detections from re-triggering while an alarm is active.
 */
package org.rentatia.sound

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.graphics.Color
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.tensorflow.lite.support.audio.TensorAudio
import org.tensorflow.lite.task.audio.classifier.AudioClassifier
import org.tensorflow.lite.task.core.BaseOptions
import soundlist.SoundFile

/**
 * Most behaviour reads settings live on each call, but duration and soundKey are copied once when
 * the object is built.
 */
class SoundRinger(
	private val appContext: Context,
	private val scope: CoroutineScope,
	private val settings: SoundSettings,
) : Ringer {

	private var player: MediaPlayer? = null
	private var alarmJob: Job? = null
	private var clapCount = 0
	private var whistleCount = 0
	private var vibrator: Vibrator? = null
	/**
	 * Set to true by sendAlarm and back to false by the timed stop job or by start();
	 * classifyAudio only calls sendAlarm while it is false.
	 */
	private var ringing = false

	/**
	 * These setters only swap references; for example, setPlayer neither stops nor releases the
	 * player it replaces.
	 */
	fun setPlayer(player: MediaPlayer?) {
		this.player = player
	}

	fun setAlarmJob(alarmJob: Job?) {
		this.alarmJob = alarmJob
	}

	fun setClapCount(clapCount: Int) {
		this.clapCount = clapCount
	}

	fun setWhistleCount(whistleCount: Int) {
		this.whistleCount = whistleCount
	}

	fun setVibrator(vibrator: Vibrator?) {
		this.vibrator = vibrator
	}

	fun getPlayer(): MediaPlayer? {
		return player
	}

	fun getAlarmJob(): Job? {
		return alarmJob
	}

	fun getClapCount(): Int {
		return clapCount
	}

	fun getWhistleCount(): Int {
		return whistleCount
	}

	fun getSettings(): SoundSettings {
		return settings
	}

	fun getVibrator(): Vibrator? {
		return vibrator
	}

	fun isRinging(): Boolean {
		return ringing
	}

	/**
	 * Assigned only inside initClassifier, so startRecording and classifyAudio must not run before
	 * it succeeds; other code checks recorder with isInitialized before using it.
	 */
	private lateinit var recorder: AudioRecord
	private lateinit var classifier: AudioClassifier
	private lateinit var tensorAudio: TensorAudio
	/**
	 * Caps the categories returned per window, so a clap label must rank in the top four and pass
	 * the sensitivity threshold to count.
	 */
	private var maxResults = 4


	/**
	 * A delegateMode of 1 selects the GPU delegate in initClassifier; any other value keeps the
	 * CPU with numThreads threads, and overlap shortens the polling interval in startRecording.
	 */
	private var delegateMode = 0
	private var numThreads = 2
	private var overlap = 0.5f
	private var modelName = "yamnet.tflite"

	/**
	 * Guards every replacement of player in stopPlayer, prepareAlarmPlayer and playSound, so a
	 * release cannot interleave with another setup.
	 */
	private val lock = Any()

	/**
	 * sendAlarm matches settings.getSoundName() against the name field and falls back to the first
	 * entry when nothing matches; each id is a raw resource opened as a file descriptor.
	 */
	private val soundOptions = listOf(
		SoundFile(
			id = R.raw.default_sound,
			name = "Default",
			image = R.drawable.noti_default,
			selected = true
		),
		SoundFile(
			id = R.raw.trumpet_sound,
			name = "Trumpet",
			image = R.drawable.round_trumpet,
			selected = false
		),
		SoundFile(
			id = R.raw.drum_sound,
			name = "Drum",
			image = R.drawable.round_goodsound,
			selected = false
		),
		SoundFile(
			id = R.raw.ambulance_sound,
			name = "Ambulance",
			image = R.drawable.round_audiotune,
			selected = false
		),
		SoundFile(
			id = R.raw.siren_sound,
			name = "Apocalypse",
			image = R.drawable.round_apocalypse,
			selected = false,
			premiumOpened = false
		),
		SoundFile(
			id = R.raw.electrics_sound,
			name = "Electronic",
			image = R.drawable.pula,
			selected = false,
			premiumOpened = false
		),
	)

	// Flashlight (UI avec StateFlow)
	private val mutableFlashing = MutableStateFlow(false)
	/**
	 * startFlashing flips mutableFlashing in step with the torch, and stopFlashing resets it to
	 * false.
	 */
	private val flashing = mutableFlashing.asStateFlow()
	/**
	 * Both are filled in by initFlashlight; the torch helpers do nothing while either is null.
	 */
	private var cameraManager: CameraManager? = null
	private var torchCameraId: String? = null
	private var flashJob: Job? = null

	/**
	 * getDuration and getSoundKey return these snapshots, while sendAlarm and startFlashing
	 * re-read the settings each time.
	 */
	private var duration = settings.getAlarmDuration()
	private var soundKey = settings.getSoundName()
	/**
	 * A single thread means classifyAudio never overlaps itself; shutdownNow leaves the executor
	 * unusable, which is why start() replaces it.
	 */
	private var executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()


	/**
	 * Posts only on API 29 and above, creating the channel the first time it is missing; on older
	 * versions nothing is shown.
	 */
	private fun showNotification(context: Context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

			// Créer le channel de notification si nécessaire
			if (notificationManager.getNotificationChannel(MyClapService.NOTIF_PARAMS.channelId) == null) {
				val channel: NotificationChannel =
					NotificationChannel(
						MyClapService.NOTIF_PARAMS.channelId,
						MyClapService.NOTIF_PARAMS.channelName,
						NotificationManager.IMPORTANCE_HIGH
					)

				channel.description = "Clap To Find Phone Service channel"
				channel.enableLights(true)
				channel.lightColor = Color.RED
				channel.enableVibration(true)
				channel.vibrationPattern = longArrayOf(
					100, 200, 300, 400, 500,
					400, 300, 200, 400
				)

				notificationManager.createNotificationChannel(channel)
			}

			// Construire la notification
			val builder = NotificationCompat.Builder(context, MyClapService.NOTIF_PARAMS.channelId)
				.setSmallIcon(R.drawable.ic_testing)
				.setContentTitle("Clap Detected")
				.setContentText("Here I'm, Tap To Turn Off")
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory("call")
				.setFullScreenIntent(createContentIntent(context),  /* fullScreen = */
					true
				)
				.setAutoCancel(true)
				.setColorized(true)
				.setLights(Color.RED, 500, 500)
				.setColor(Color.RED)
				.setOngoing(true)

			val notification = builder.build()

			// Uses the same id 2 that sendAlarm and its timed job cancel, so a new alarm replaces
			// the previous notification.
			notificationManager.notify(2, notification)
		}
	}


	/**
	 * NEW_TASK is needed when starting an activity from a non-activity context, and CLEAR_TASK
	 * makes ClapActivity the only activity in its task.
	 */
	private fun createContentIntent(context: Context): PendingIntent? {
		val contentIntent = Intent(context, ClapActivity::class.java)
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

		// Retourner le PendingIntent
		return PendingIntent.getActivity(
			context,
			0,
			contentIntent,
			PendingIntent.FLAG_IMMUTABLE
		)
	}

	/**
	 * Steps run in order: mark ringing, replace the notification, broadcast, play the sound, then
	 * add vibration and flashing, then schedule the timed stop.
	 */
	private fun sendAlarm() {
		setRinging(true)
		val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		manager.cancel(2)

		val intent = Intent(appContext, MyClapReceiver::class.java)

		showNotification(appContext)

		appContext.sendBroadcast(intent)

		// Trouver le son sélectionné par l'utilisateur
		val soundFile = getSoundOptions().find { it.name == settings.getSoundName() } ?: getSoundOptions()[0]

		// Jouer le son correspondant
		stopPlayer()
		// playSound closes this descriptor once the player is prepared.
		val soundDescriptor = appContext.resources.openRawResourceFd(soundFile.id)
		playSound(soundDescriptor)

		// Si la vibration est activée
		if (settings.isVibrationEnabled()) {
			stopVibration() // Arrêter la vibration précédente
			startVibration()
		}

		// Si le flashlight clignotant est activé
		if (settings.isFlashlightEnabled()) {
			// Cancelling the earlier job stops its cleanup from cutting this alarm short; this
			// happens only when flashing is enabled.
			alarmJob?.cancel() // Annuler la tâche de rappel précédente
			stopAlarm()
			// Picks the camera before startFlashing needs a torch id.
			initFlashlight()
			startFlashing()
		}

		// Créer une nouvelle tâche pour arrêter l'alarme après un certain temps
		alarmJob = scope.launch {
			// settings.getAlarmDuration() is read as seconds. The flashing loop uses the same value,
			// so both end at about the same time.
			delay(settings.getAlarmDuration() * 1000L)
			// A cancelled job skips all of this cleanup; start() resets the same state.
			if (isActive) {
				stopFlashing() // Arrêter le flash
				stopAlarm() // Arrêter l'alarme
				stopVibration() // Arrêter la vibration
				stopPlayer()
				setRinging(false) // Indiquer que l'alarme ne sonne plus

				manager.cancel(2)
			}
		}

	}


	/**
	 * Only stores the flag; it neither starts nor stops classification.
	 */
	override fun setEnabled(enabled: Boolean) {
		settings.setEnabled(enabled)
	}


	override fun getSoundOptions(): List<SoundFile> {
		return soundOptions
	}

	override fun getDuration(): Int {
		return duration
	}

	/**
	 * The early return keeps a second fixed-delay schedule from being added while already
	 * recording.
	 */
	private fun startRecording() {
		if (recorder.recordingState == AudioRecord.RECORDSTATE_RECORDING) return
println("handsstartRecording")
		recorder.startRecording()

		// Estimer l'intervalle d'analyse à partir de la taille du tampon, de la fréquence d'échantillonnage et du chevauchement.
		val interval =
			((classifier.requiredInputBufferSize * 1.0f) / classifier.requiredTensorAudioFormat.sampleRate * 1000 * (1 - overlap)).toLong()
System.out.println("handsinterval = " + interval)
		// The first run is immediate; each later run starts interval ms after the previous one
		// finishes.
		executor.scheduleWithFixedDelay(
			{ classifyAudio() },
			0,
			interval,
			TimeUnit.MILLISECONDS
		)
	}

	/**
	 * shutdownNow interrupts the running task and drops pending ones; the recorder is stopped but
	 * not released.
	 */
	override fun stopClassification() {
		executor.shutdownNow()
		if (::recorder.isInitialized) recorder.stop()
	}

	/**
	 * Classifie l'audio enregistré et déclenche l'alarme si besoin.
	 */
	private fun classifyAudio() {
		// Copies the newest recorded samples into the tensor; output[0] is the first
		// classification head.
		tensorAudio.load(recorder)
		val output = classifier.classify(tensorAudio)
		val filteredModelOutput = output[0].categories

		// Flag pour indiquer que des claps ont été détectés
		var clapDetected = false
		// Flag pour indiquer  que des sifflement ont été détectés
		var whistleDetected = false

		for (category in filteredModelOutput) {
			System.out.println("catlabel=" + category.label)
			System.out.println("catlabelscore=" + category.score)

			// The matching is case-insensitive by substring, so "Clapping" counts as a clap; a
			// label matching a clap word is never also checked for "whistle".
			if (category.label.lowercase(Locale.ROOT).contains("clap") ||
				category.label.lowercase(Locale.ROOT).contains("hands") ||
				category.label.lowercase(Locale.ROOT).contains("finger snapping")
			) {

				clapDetected = true
				System.out.println("handsheadIndex="+output[0].headIndex)
				System.out.println("handsheadName="+output[0].headName)
				System.out.println("handslabel="+category.label)
				System.out.println("handsscore="+category.score)
				System.out.println("handsdisplayName="+category.displayName)
				System.out.println("handsindex="+category.index)


			} else if (category.label.lowercase(Locale.ROOT).contains("whistle")) {
				whistleDetected = true
			}
		}

		// Incrémenter clapCount si des claps ont été détectés
		if (clapDetected && settings.isClapDetectionEnabled()) {
			clapCount++


		} else {
			clapCount = 0 // Réinitialiser si aucun clap n'est détecté
		}

		// Incrémenter whistleCount si des sifflement ont été détectés
		if (settings.isWhistleDetectionEnabled() && whistleDetected) {
			whistleCount++

		} else {
			whistleCount = 0 // Réinitialiser si aucun sifflement n'est détecté
		}

		// Because the test is count > 0, a single matching window is enough to trigger the alarm.
		if ((clapCount > 0 || whistleCount > 0) && !ringing) {
			sendAlarm()

		}

		// The result is only logged and does not change detection.
		if (isAppKilled(appContext)) {
			Log.e("Mediaplayerringer", "Your app appears to have been killed.")
		}

	}

	override fun setRinging(ringing: Boolean) {
		this.ringing = ringing
	}

	/**
	 * Clears ringing, stops classification, torch, vibration, player and flashing, then recreates
	 * the executor if shutdownNow has retired it. It then rebuilds the classifier, which starts
	 * recording, so repeated calls restart cleanly.
	 */
	override fun start() {
		setRinging(false)
		stopClassification()
		turnTorchOff()
		stopVibration()
		stopPlayer()
		stopAlarm()

		if (executor.isShutdown) {
			executor = Executors.newSingleThreadScheduledExecutor()
		}

		initClassifier()
	}

	/**
	 * Camera errors are swallowed, and the call does nothing before initFlashlight.
	 */
	private fun turnTorchOff() {
		try {
			val cm = cameraManager
			val id = torchCameraId
			if (cm != null && id != null) cm.setTorchMode(id, false)
		} catch (_: CameraAccessException) {
		} catch (_: InterruptedException) {
		} catch (_: IllegalArgumentException) {
		}
	}

	override fun getSoundKey(): String {
		return soundKey
	}

	/**
	 * Must run before startVibration; otherwise vibrator stays null and no vibration happens.
	 */
	override fun initVibrator() {
		// Arrêter la vibration en cours
		vibrator?.cancel()
		// Initialiser le nouveau Vibrator
		setVibrator(ContextCompat.getSystemService(appContext, Vibrator::class.java))
	}

	/**
	 * Only stops flashing; the sound and vibration have their own stop methods.
	 */
	override fun stopAlarm() {
		stopFlashing()
	}
	override fun stopVibration() {
		vibrator?.cancel()
	}


	/**
	 * stop() is called only while playing; reset and release follow, and nulling the field makes
	 * later calls no-ops. An IllegalStateException is swallowed.
	 */
	override fun stopPlayer() {
		synchronized(lock) {
			try {

				val p = player
				if (p != null && p.isPlaying) {
					p.stop()
				}
				player?.reset()
				player?.release()
				player = null
			} catch (e: IllegalStateException) {
				// Lecteur dans un état invalide : ignoré
			}
		}
	}


	/**
	 * Leaves a prepared but unstarted player. A zero-length descriptor yields an unprepared
	 * MediaPlayer, and I/O or runtime errors are swallowed.
	 */
	override fun prepareAlarmPlayer(context: Context, soundDescriptor: AssetFileDescriptor) {
		synchronized(lock) {
			val currentPlayer = player
			if (currentPlayer != null && currentPlayer.isPlaying) {
				currentPlayer.stop()
			}
			if (player != null) {
				player?.reset()  // Clean up first
				player?.release() // Then release
				player = null
			}
			try {
				player = MediaPlayer()
				if (soundDescriptor.length > 0L) {
					player?.let {
						if (it.isPlaying) it.stop()
						it.setDataSource(
							soundDescriptor.fileDescriptor,
							soundDescriptor.startOffset,
							soundDescriptor.length
						)
						it.prepare()
					}
				}

				// Reached only when no exception was thrown above.
				soundDescriptor.close()

			} catch (_: IOException) {
			} catch (_: RuntimeException) {}


			// Raises STREAM_MUSIC to its maximum; a flags value of 0 shows no volume UI.
			try {
				val audioManager =
					appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
				val streamType = AudioManager.STREAM_MUSIC
				val maxVolume = audioManager?.getStreamMaxVolume(streamType)

				if (maxVolume != null) {
					audioManager?.setStreamVolume(streamType, maxVolume, 0)
				}
			} catch (_: NullPointerException) {
			}
		}
	}


	private fun initClassifier() {
		// The previous recorder is stopped before it is replaced, so two recorders never run
		// together. It is released once a new classifier has loaded, just before the replacement,
		// so its microphone is freed.
		if (::recorder.isInitialized) recorder.stop()

		val baseOptions = BaseOptions.builder().setNumThreads(numThreads)

		when (delegateMode) {
			1 -> baseOptions.useGpu()
		}

		// Categories scoring below the sensitivity are dropped; with a threshold of 0.3, a clap
		// scoring 0.25 is ignored.
		val options = AudioClassifier.AudioClassifierOptions.builder()
			.setScoreThreshold(settings.getSensitivity())
			.setMaxResults(maxResults)
			.setBaseOptions(baseOptions.build())
			.build()

		try {
			// If loading throws IllegalStateException, the error is logged. The recorder is not
			// recreated and recording does not start, so the old, stopped recorder remains.
			classifier =
				AudioClassifier.createFromFileAndOptions(appContext, modelName, options)
			tensorAudio = classifier.createInputTensorAudio()
			if (::recorder.isInitialized) recorder.release()
			// createAudioRecord builds a recorder matching the model's required audio format.
			recorder =
				if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED
				) {
					classifier.createAudioRecord()
				} else {
					classifier.createAudioRecord()
				}

			startRecording()
		} catch (e: IllegalStateException) {
			Log.e("AudioClassification", "TFLite failed to load with error: ${e.message}")
		}
	}

	/**
	 * Turns off any lit torch, then picks the first listed camera; with no cameras, torchCameraId
	 * keeps its previous value.
	 */
	override fun initFlashlight() {
		// Arrêter le flash en cours si nécessaire
		turnTorchOff()
		// Initialisation du CameraManager et de l'ID de la caméra pour le flash
		cameraManager = appContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
		val cameraIds = cameraManager?.cameraIdList
		if (cameraIds != null && cameraIds.size > 0) {
			torchCameraId = cameraIds[0]
		}
	}


	/**
	 * Returns false only when the package's process is found with IMPORTANCE_FOREGROUND. Any other
	 * importance, a missing entry or a null list returns true, and the other levels are only
	 * logged.
	 */
	private fun isAppKilled(context: Context): Boolean {
		val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		val procInfos = am.runningAppProcesses
		if (procInfos != null) {
			for (processInfo in procInfos) {
				if ((processInfo.processName == context.packageName)) {

					when (processInfo.importance) {
						ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND -> {
							Log.e("Mediaplayerringer", "IMPORTANCE_FOREGROUND.")
							return false
						}
					}

					when (processInfo.importance) {
						ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE -> Log.e(
							"Mediaplayerringer",
							"IMPORTANCE_FOREGROUND_SERVICE."
						)
					}

					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
						Log.e("Mediaplayerringer", "IMPORTANCE_CACHED.")
					}

					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
						Log.e("Mediaplayerringer", "IMPORTANCE_VISIBLE.")
					}

					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING) {
						Log.e("Mediaplayerringer", "IMPORTANCE_TOP_SLEEPING.")
					}
				}

			}
		}
		return true
	}

	/**
	 * Replaces the player, prepares it synchronously and starts it. IllegalStateException and
	 * IOException are swallowed, which can leave player set but not playing.
	 */
	fun playSound(soundDescriptor: AssetFileDescriptor) {
		synchronized(lock) {
			try {
				if (player != null && player?.isPlaying == true) {  // Vérifie si player n'est pas null avant d'appeler stop()
					player?.stop()
				}
				player?.reset()
				player?.release()
				player = null

				player = MediaPlayer()
				player?.setDataSource(
					soundDescriptor.fileDescriptor,
					soundDescriptor.startOffset,
					soundDescriptor.length
				)
				player?.prepare() // Préparer le player
				soundDescriptor.close()
				player?.start()

			} catch (_: IllegalStateException) {
			} catch (_: IOException) {
			}
		}
	}

	/**
	 * On API 26 and above, the timings alternate off and on: wait 100, vibrate 20, wait 200,
	 * vibrate 30. The repeat index 1 then loops vibrate 20, wait 200, vibrate 30 until cancel.
	 */
	fun startVibration() {
		getVibrator()?.cancel()
		val vibrator = getVibrator()

		if (vibrator != null && vibrator.hasVibrator()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				val pattern = longArrayOf(100, 20, 200, 30) // Modèle de répétition de vibration
				val vibrationEffect =
					VibrationEffect.createWaveform(pattern, 1) // Répétition à partir de l'indice 1 du motif
				getVibrator()?.vibrate(vibrationEffect)
			} else {
				getVibrator()?.vibrate(100) // Vibration simple pour les anciennes versions
			}
		}
	}

	/**
	 * The torch toggles every 100 ms, so a 10 s duration gives about 100 toggles, or 50 lit
	 * periods. The loop may end with the torch on; the timed job's stopFlashing turns it off.
	 */
	fun startFlashing() {
		flashJob?.cancel()
		flashJob = scope.launch(Dispatchers.Default) {
			val start = System.currentTimeMillis()
			var on = false
			while (isActive && System.currentTimeMillis() - start < settings.getAlarmDuration() * 1000L) {
				on = !on
				mutableFlashing.value = on

				if (on) {
					turnTorchOn()
				} else {
					turnTorchOff()
				}
				delay(100)
			}
		}
	}

	/**
	 * Switching the torch off in a separate coroutine lets it happen even though flashJob was just
	 * cancelled.
	 */
	fun stopFlashing() {
		flashJob?.cancel()
		scope.launch(Dispatchers.Default) {
			turnTorchOff()
			mutableFlashing.value = false
		}
	}

	/**
	 * Mirrors turnTorchOff: camera errors are swallowed, and nothing happens until initFlashlight
	 * has set both fields.
	 */
	private fun turnTorchOn() {
		try {
			val cm = cameraManager
			val id = torchCameraId
			if (cm != null && id != null) cm.setTorchMode(id, true)
		} catch (_: CameraAccessException) {
		} catch (_: InterruptedException) {
		} catch (_: IllegalArgumentException) {
		}
	}


}
