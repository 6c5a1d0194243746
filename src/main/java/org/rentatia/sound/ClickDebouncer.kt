/*
 * Installs a DebouncedClickListener on a view, replacing whatever click listener it had before.
 */
package org.rentatia.sound

import android.view.View

object ClickDebouncer {
    /** Clicks on [view] run [action], but not again until [delayMillis] have passed. */
    fun setDebouncedClickListener(view: View, delayMillis: Long, action: (View) -> Unit) {
        view.setOnClickListener(DebouncedClickListener(delayMillis, action))
    }
}
