package org.rentatia.sound

import android.view.View

class DebouncedClickListener(
    private val delayMillis: Long,
    private val doClick: (View) -> Unit) : View.OnClickListener {

    companion object {
        // Shared by all instances: one click blocks every debounced view until the delay has passed.
        private var isReady = true
        private val resetRunnable = Runnable { reenableClick() }

        private fun reenableClick() {
            isReady = true
        }
    }

    override fun onClick(v: View) {
        if (isReady) {
            // The flag is cleared before doClick runs, so clicks raised during the handler are
            // also dropped until the posted reset fires.
            isReady = false
            v.postDelayed(resetRunnable, delayMillis)
            doClick.invoke(v)
        }
    }
}
