// Stand-in for Google Play services' Task, as the Firebase messaging stand-in returns it: the work
// is already done when the task is made.
package com.google.android.gms.tasks

class Task<T>(val result: T) {
    /**
     * Calls the listener at once on this thread; Play services posts it to the main thread.
     */
    fun addOnCompleteListener(listener: (Task<T>) -> Unit): Task<T> {
        listener(this)
        return this
    }
}
