/*
 * A screen with one button that silences a ringing alarm through the shared ringer, removes the
 * alarm's notification and closes itself.
 */
package org.rentatia.sound

import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

/** Opened by the alarm: its button stops the sound, vibration and torch. */
class ClapActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clap)
        ActivityCompat.requireViewById<View>(this, R.id.turnOffButton).setOnClickListener {
            // This is the same static ringer the service uses, so it stops the alarm the service
            // raised; id 2 is the alarm notification the tests look for.
            val ringer = MyClapService.ringer(this)
            ringer.stopPlayer()
            ringer.stopVibration()
            ringer.stopAlarm()
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(2)
            finish()
        }
    }
}
