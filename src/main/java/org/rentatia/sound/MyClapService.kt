/*
 * Reacts to three intent actions. Start puts the service in the foreground, then prepares and
 * starts the shared ringer. Update restarts listening or stops the service. Stop shuts everything
 * down. The ringer lives in the companion rather than the service, so it outlives each service
 * instance and is shared with ClapActivity, the dialogs and the tests.
 */
package org.rentatia.sound

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** Foreground service that keeps the app's one SoundRinger listening while it is switched on. */
class MyClapService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called before the action check, so even a null intent or an unknown action creates the
        // ringer and then does nothing else.
        val ringer = ringer(this)
        when (intent?.action) {
            actionStart() -> {
                startForeground(FOREGROUND_ID, foregroundNotification())
                ringer.setEnabled(true)
                ringer.initVibrator()
                // If the stored name matches no option, the first option becomes the alarm sound,
                // so the options list must not be empty.
                val sound = ringer.getSoundOptions().find { it.name == ringer.getSettings().getSoundName() }
                    ?: ringer.getSoundOptions()[0]
                ringer.prepareAlarmPlayer(this, resources.openRawResourceFd(sound.id))
                ringer.start()
            }
            // start() builds the classifier again, so it takes the stored threshold.
            actionUpdate() -> if (isServiceEnabled()) ringer.start() else stopSelf()
            actionStop() -> {
                ringer.stopClassification()
                ringer.stopPlayer()
                ringer.stopVibration()
                ringer.stopAlarm()
                stopSelf()
            }
        }
        // Not sticky: a killed service isn't restarted until something sends it an action again.
        return START_NOT_STICKY
    }

    private fun foregroundNotification() = run {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O, and the channel is made once and reused on later
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "My Clap Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_testing)
            .setContentTitle(getString(R.string.listening_clap_sounds))
            .setOngoing(true)
            .build()
    }

    /** The alarm's notification channel, which SoundRinger creates when it first rings. */
    object NOTIF_PARAMS {
        const val channelId = "clapalarmid"
        const val channelName = "Clap Alarm"
    }

    companion object {
        private const val CHANNEL_ID = "myclapserviceid"
        /**
         * Kept apart from the alarm notification's id 2, which ClapActivity cancels, so turning
         * off the alarm leaves this notification in place.
         */
        private const val FOREGROUND_ID = 1
        /**
         * Null until ringer() first runs. While it is null, isServiceEnabled reads false whatever
         * the stored flag says. The tests reset it to null through reflection.
         */
        private var soundRinger: SoundRinger? = null
        private var recordingStop = false

        /** The app's one SoundRinger, made on first use. */
        @Synchronized
        fun ringer(context: Context): SoundRinger = soundRinger ?: context.applicationContext.let {
            // SupervisorJob keeps one failed coroutine from cancelling the ringer's others, and
            // the application context keeps the ringer from holding on to a service or activity.
            SoundRinger(it, CoroutineScope(SupervisorJob() + Dispatchers.Main), SoundSettings(it))
        }.also { soundRinger = it }

        fun actionStart() = "org.rentatia.sound.action.START"
        fun actionStop() = "org.rentatia.sound.action.STOP"
        fun actionUpdate() = "org.rentatia.sound.action.UPDATE"

        fun isRecordingStop() = recordingStop
        fun setRecordingStop(stop: Boolean) {
            recordingStop = stop
        }

        /** The listening flag that the ringer's setEnabled stores. */
        fun isServiceEnabled() = soundRinger?.getSettings()?.isEnabled() == true
    }
}
