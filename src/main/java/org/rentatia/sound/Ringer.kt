/*
 * The operations MyClapService and ClapActivity drive: on start, setEnabled, initVibrator,
 * prepareAlarmPlayer, then start; on stop, the four stop calls.
 */
package org.rentatia.sound

import android.content.Context
import android.content.res.AssetFileDescriptor
import soundlist.SoundFile

/** What listens for claps and whistles and rings the alarm; SoundRinger is the app's one. */
interface Ringer {
    fun setEnabled(enabled: Boolean)
    fun getSoundOptions(): List<SoundFile>
    fun getDuration(): Int
    fun getSoundKey(): String
    fun setRinging(ringing: Boolean)
    fun start()
    fun stopClassification()
    fun initVibrator()
    fun stopVibration()
    fun initFlashlight()
    fun stopAlarm()
    fun prepareAlarmPlayer(context: Context, soundDescriptor: AssetFileDescriptor)
    fun stopPlayer()
}
