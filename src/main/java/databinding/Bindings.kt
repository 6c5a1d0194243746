/*
 * Each binding class inflates one layout and looks up its views once, in its constructor, so every
 * field is ready the moment inflate returns. The find helper goes through
 * ViewCompat.requireViewById, which throws when the id is absent. A layout missing a view
 * therefore fails at construction instead of leaving a null field, and a view of the wrong class
 * fails there too, at the field's cast. Callers can reach a binding only through its companion's
 * inflate, since every constructor is private.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import org.rentatia.sound.R

// View bindings of the app's layouts, written by hand as the view binding tool would make them.

private fun <T : View> View.find(id: Int): T = ViewCompat.requireViewById(this, id)

class FragmentAudioBinding private constructor(val root: View) {
    val button: Button = root.find(R.id.button)
    val imageView: ImageView = root.find(R.id.imageView)
    val statusLayout: LinearLayout = root.find(R.id.statusLayout)
    val statusText: TextView = root.find(R.id.statusText)

    companion object {
        // When attachToParent is true and a parent is given, LayoutInflater.inflate returns the
        // parent, so root is then the parent and the lookups search its whole tree.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAudioBinding(inflater.inflate(R.layout.fragment_audio, parent, attachToParent))
    }
}

class FragmentLanguageItemBinding private constructor(val root: View) {
    val recyclerView: RecyclerView = root.find(R.id.recyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentLanguageItemBinding(inflater.inflate(R.layout.fragment_language_item, parent, attachToParent))
    }
}

class LanguageItemBinding private constructor(val root: View) {
    /**
     * imageView2 and content share their ids with SoundItemBinding; each lookup searches only its
     * own root, so the two kinds of row never pick up each other's views.
     */
    val language: LinearLayout = root.find(R.id.language)
    val imageView2: ImageView = root.find(R.id.imageView2)
    val content: TextView = root.find(R.id.content)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            LanguageItemBinding(inflater.inflate(R.layout.language_item, parent, attachToParent))
    }
}

class SoundItemBinding private constructor(val root: View) {
    val sound: LinearLayout = root.find(R.id.sound)
    val imageView2: ImageView = root.find(R.id.imageView2)
    val content: TextView = root.find(R.id.content)
    val selected: CheckBox = root.find(R.id.selected)
    val imageView8: ImageView = root.find(R.id.imageView8)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SoundItemBinding(inflater.inflate(R.layout.sound_item, parent, attachToParent))
    }
}

class SettingBinding private constructor(val root: View) {
    val backButton: Button = root.find(R.id.backButton)
    val upgradeButton: Button = root.find(R.id.upgradeButton)
    val dialogButton: Button = root.find(R.id.dialogButton)
    val linkText: TextView = root.find(R.id.linkText)
    val infoText: TextView = root.find(R.id.infoText)
    val decreaseButton: Button = root.find(R.id.decreaseButton)
    val increaseButton: Button = root.find(R.id.increaseButton)
    val countText: TextView = root.find(R.id.countText)
    val faqButton: Button = root.find(R.id.faqButton)
    val sensitivitySeekBar: SeekBar = root.find(R.id.sensitivitySeekBar)
    val soundNameText: TextView = root.find(R.id.soundNameText)
    /**
     * The four toggles are typed CompoundButton, so the layout may use any checkable button class
     * for them, such as a Switch or a CheckBox.
     */
    val clapDetectionToggle: CompoundButton = root.find(R.id.clapDetectionToggle)
    val whistleDetectionToggle: CompoundButton = root.find(R.id.whistleDetectionToggle)
    val vibrationSwitch: CompoundButton = root.find(R.id.vibrationSwitch)
    val flashlightSwitch: CompoundButton = root.find(R.id.flashlightSwitch)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            SettingBinding(inflater.inflate(R.layout.setting, parent, attachToParent))
    }
}
