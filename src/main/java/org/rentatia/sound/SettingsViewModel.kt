/*
 * Shares the chosen alarm sound and a switch state between screens. The sound name is seeded from
 * SoundSettings, and every change is written there before the LiveData updates.
 */
package org.rentatia.sound

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** State shared by the activity's screens. */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val settings = SoundSettings(application)
    /**
     * Created without a value, so it reads null until a screen sets it; it is handed out mutable
     * so that screens can write it.
     */
    private val switchState = MutableLiveData<Boolean>()
    private val soundName = MutableLiveData(settings.getSoundName())

    /** Nothing in the app asks for the name dialog, so the song list always shows. */
    private val showNameDialog = false

    fun switchState(): MutableLiveData<Boolean> = switchState

    fun soundName(): LiveData<String> = soundName

    /** Stores [name] as the alarm sound. */
    fun setSoundName(name: String) {
        settings.put(SoundSettings.SOUND, name)
        soundName.value = name
    }

    fun isShowNameDialogSet() = showNameDialog
}
