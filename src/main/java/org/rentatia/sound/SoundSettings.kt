package org.rentatia.sound

import android.content.Context

/**
 * The app's settings, kept in the shared preferences "MySharedPref". The one-letter readers are
 * the names SoundRinger reads them by.
 */
class SoundSettings(context: Context) {

    private val preferences = context.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE)

    /** Clap detection on. */
    fun a(): Boolean = preferences.getBoolean(CLAP, true)

    /** Alarm duration in seconds. */
    fun b(): Int = preferences.getInt(DURATION, 25)

    /** Torch flashing on. */
    fun c(): Boolean = preferences.getBoolean(TORCH, true)

    /** Name of the alarm sound. */
    fun d(): String = preferences.getString(SOUND, "Default") ?: "Default"

    /** Sensitivity, the classifier's score threshold. */
    fun f(): Float = preferences.getFloat(SENSITIVITY, 0.5f)

    /** Vibration on. */
    fun g(): Boolean = preferences.getBoolean(VIBRATION, true)

    /** Whistle detection on. */
    fun h(): Boolean = preferences.getBoolean(WHISTLE, true)

    /** Stores whether listening is on. */
    fun l(enabled: Boolean) = put(ENABLED, enabled)

    fun isEnabled(): Boolean = preferences.getBoolean(ENABLED, false)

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
