/*
 * Keeps one pro-unlocked flag in private shared preferences. It reads false until unlock is
 * called, and nothing here clears it. The KTX edit block applies asynchronously by default.
 */
package com.dranelia.airaslot

import android.content.Context
import androidx.core.content.edit

object ProAccessManager {
    private const val PREFS_NAME = "AiraSlotPro"
    private const val KEY_UNLOCKED = "pro_unlocked"

    fun isProEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_UNLOCKED, false)
    }

    fun unlock(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit {
                putBoolean(KEY_UNLOCKED, true)
            }
    }
}
