/*
 * Lists the runtime permissions to request before listening starts.
 */
package soundlist

import android.Manifest
import android.os.Build

object AppPermissions {
    /** What listening needs: the microphone, and on API 33+ notifications. */
    fun requiredPermissions(): List<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Posting notifications became a runtime permission only on API 33, so older versions
            // ask for the microphone alone.
            listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            listOf(Manifest.permission.RECORD_AUDIO)
        }
}
