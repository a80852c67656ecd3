package com.dranelia.airaslot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Starts [MainActivity] on boot unless [ProAccessManager.isProEnabled] is true.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast delivered here is ignored.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        if (ProAccessManager.isProEnabled(context)) return
        try {
            val launch = Intent(context, MainActivity::class.java).apply {
                // Needed because a receiver's context is not an activity, so starting one requires
                // a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(launch)
        } catch (_: Throwable) {
            // Failure to start the activity is ignored.
        }
    }
}
