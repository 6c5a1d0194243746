/*
 * Starts ClapActivity whenever a broadcast arrives; the intent's action and extras are not read.
 */
package org.rentatia.sound

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives SoundRinger's alarm broadcast and opens the screen that turns the alarm off. */
class MyClapReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A receiver's context is not an activity, so the launch needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(Intent(context, ClapActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
