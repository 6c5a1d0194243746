/*
 * Each function returns an ActionOnlyNavDirections holding just a navigation graph action id, with
 * no arguments, for a NavController to follow; the private constructors leave only the companion
 * functions usable.
 */
package org.rentatia.sound.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.rentatia.sound.R

// The navigation graph's actions, as Safe Args would write them.

class AudioFragmentDirections private constructor() {
    companion object {
        fun actionFirstFragmentToLanguageItemFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_FirstFragment_to_LanguageItemFragment)

        fun actionFirstFragmentToPermissionsFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_FirstFragment_to_PermissionsFragment)
    }
}

class LanguageItemFragmentDirections private constructor() {
    companion object {
        fun actionLanguageItemFragmentToFirstFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_LanguageItemFragment_to_FirstFragment)
    }
}

class PermissionsFragmentDirections private constructor() {
    companion object {
        /**
         * The action id is passed to navigate as it stands, so the current destination must
         * declare it, or the NavController throws.
         */
        fun actionPermissionsFragmentPopBackStack(): NavDirections =
            ActionOnlyNavDirections(R.id.action_PermissionsFragment_PopBackStack)
    }
}

class SettingFragmentDirections private constructor() {
    companion object {
        fun actionToFaq(): NavDirections = ActionOnlyNavDirections(R.id.action_to_faq)
    }
}
