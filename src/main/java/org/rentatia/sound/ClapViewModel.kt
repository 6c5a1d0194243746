package org.rentatia.sound

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The settings screen's values; each setter stores its value where SoundRinger reads it. */
class ClapViewModel(application: Application) : AndroidViewModel(application) {
    private val settings = SoundSettings(application)
    private val clapCount = MutableLiveData(settings.getAlarmDuration())
    private val sensitivity = MutableLiveData(settings.getSensitivity())
    private val optionEnabled = MutableLiveData(settings.isClapDetectionEnabled())
    private val extraEnabled = MutableLiveData(settings.isWhistleDetectionEnabled())
    private val mainSwitchEnabled = MutableLiveData(settings.isVibrationEnabled())
    private val altSwitchEnabled = MutableLiveData(settings.isFlashlightEnabled())

    /** The alarm duration in seconds. */
    fun clapCount(): LiveData<Int> = clapCount
    fun sensitivity(): LiveData<Float> = sensitivity
    /** Clap detection. */
    fun optionEnabled(): LiveData<Boolean> = optionEnabled
    /** Whistle detection. */
    fun extraEnabled(): LiveData<Boolean> = extraEnabled
    /** Vibration. */
    fun mainSwitchEnabled(): LiveData<Boolean> = mainSwitchEnabled
    /** Torch flashing. */
    fun altSwitchEnabled(): LiveData<Boolean> = altSwitchEnabled

    fun setClapCount(count: Int) = store(clapCount, SoundSettings.DURATION, count)
    fun setSensitivity(level: Float) = store(sensitivity, SoundSettings.SENSITIVITY, level)
    fun setOptionEnabled(on: Boolean) = store(optionEnabled, SoundSettings.CLAP, on)
    fun setExtraEnabled(on: Boolean) = store(extraEnabled, SoundSettings.WHISTLE, on)
    fun setMainSwitchEnabled(on: Boolean) = store(mainSwitchEnabled, SoundSettings.VIBRATION, on)
    fun setAltSwitchEnabled(on: Boolean) = store(altSwitchEnabled, SoundSettings.TORCH, on)

    private fun <T : Any> store(data: MutableLiveData<T>, key: String, value: T) {
        settings.put(key, value)
        data.value = value
    }
}
