/*
 * Wraps one SharedPreferences file with typed getters that supply defaults, and a put that picks
 * the typed writer by the value's runtime class. Every instance made with the same file name gets
 * the same preferences object within the process, so the view models, the ringer and the tests see
 * each other's writes at once.
 */
package org.rentatia.sound

import android.content.Context

/** The app's settings, kept in the shared preferences "MySharedPref". */
class SoundSettings(context: Context) {

    private val preferences = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE)

    /** Clap detection on. */
    fun isClapDetectionEnabled(): Boolean = preferences.getBoolean(CLAP, true)

    /** Alarm duration in seconds. */
    fun getAlarmDuration(): Int = preferences.getInt(DURATION, 25)

    /** Torch flashing on. */
    fun isFlashlightEnabled(): Boolean = preferences.getBoolean(TORCH, true)

    /** Name of the alarm sound. */
    fun getSoundName(): String = preferences.getString(SOUND, "Default") ?: "Default"

    /** Sensitivity, the classifier's score threshold. */
    fun getSensitivity(): Float = preferences.getFloat(SENSITIVITY, 0.5f)

    /** Vibration on. */
    fun isVibrationEnabled(): Boolean = preferences.getBoolean(VIBRATION, true)

    /** Whistle detection on. */
    fun isWhistleDetectionEnabled(): Boolean = preferences.getBoolean(WHISTLE, true)

    /** Stores whether listening is on. */
    fun setEnabled(enabled: Boolean) = put(ENABLED, enabled)

    fun isEnabled(): Boolean = preferences.getBoolean(ENABLED, false)

    /**
     * Any value that is not a Boolean, Int or Float is written as its text, e.g. a Long 5 is
     * stored as the string "5". apply updates memory at once and writes to disk in the background.
     */
    fun put(key: String, value: Any) {
        val editor = preferences.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    companion object {
        const val CLAP = "clap"
        const val DURATION = "duration"
        const val TORCH = "torch"
        const val SOUND = "sound"
        const val SENSITIVITY = "sensitivity"
        const val VIBRATION = "vibration"
        const val WHISTLE = "whistle"
        const val ENABLED = "enabled"
    }
}
