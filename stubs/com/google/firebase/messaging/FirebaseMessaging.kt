// Stand-in for Firebase Cloud Messaging: the real package needs a Firebase project and Google's
// servers, and without them it does not start here. It records the topics subscribed to.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task

class FirebaseMessaging private constructor() {

    val topics = mutableSetOf<String>()

    /**
     * Completes at once, with no server call, unlike Firebase.
     */
    fun subscribeToTopic(topic: String): Task<Void?> {
        topics.add(topic)
        return Task(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
