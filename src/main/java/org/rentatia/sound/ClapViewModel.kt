/*
 * Holds the alarm settings as LiveData for the settings screen, each seeded from SoundSettings
 * when the model is made. Every setter goes through store, which writes the preference before it
 * updates the LiveData, so an observer reacting to the change already finds the new value stored.
 */
package org.rentatia.sound

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The settings screen's values; each setter stores its value where SoundRinger reads it. */
class ClapViewModel(application: Application) : AndroidViewModel(application) {
    private val settings = SoundSettings(application)
    private val alarmDuration = MutableLiveData(settings.getAlarmDuration())
    private val sensitivity = MutableLiveData(settings.getSensitivity())
    private val clapDetectionEnabled = MutableLiveData(settings.isClapDetectionEnabled())
    private val whistleDetectionEnabled = MutableLiveData(settings.isWhistleDetectionEnabled())
    private val vibrationEnabled = MutableLiveData(settings.isVibrationEnabled())
    private val flashlightEnabled = MutableLiveData(settings.isFlashlightEnabled())

    /** The alarm duration in seconds. */
    fun alarmDuration(): LiveData<Int> = alarmDuration
    fun sensitivity(): LiveData<Float> = sensitivity
    fun clapDetectionEnabled(): LiveData<Boolean> = clapDetectionEnabled
    fun whistleDetectionEnabled(): LiveData<Boolean> = whistleDetectionEnabled
    fun vibrationEnabled(): LiveData<Boolean> = vibrationEnabled
    fun flashlightEnabled(): LiveData<Boolean> = flashlightEnabled

    fun setAlarmDuration(seconds: Int) = store(alarmDuration, SoundSettings.DURATION, seconds)
    fun setSensitivity(level: Float) = store(sensitivity, SoundSettings.SENSITIVITY, level)
    fun setClapDetectionEnabled(on: Boolean) = store(clapDetectionEnabled, SoundSettings.CLAP, on)
    fun setWhistleDetectionEnabled(on: Boolean) = store(whistleDetectionEnabled, SoundSettings.WHISTLE, on)
    fun setVibrationEnabled(on: Boolean) = store(vibrationEnabled, SoundSettings.VIBRATION, on)
    fun setFlashlightEnabled(on: Boolean) = store(flashlightEnabled, SoundSettings.TORCH, on)

    /**
     * T is bounded by Any, so null can't be stored. SoundSettings.put picks the typed preference,
     * e.g. a sensitivity of 0.7f goes to putFloat. Setting value rather than posting it means the
     * setters must run on the main thread.
     */
    private fun <T : Any> store(data: MutableLiveData<T>, key: String, value: T) {
        settings.put(key, value)
        data.value = value
    }
}
