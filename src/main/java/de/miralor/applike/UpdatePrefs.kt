/*
 * The flag is kept as a boolean in PrefsStore's file; an unset flag reads as false, and writes use
 * apply().
 */
package de.miralor.applike

import android.content.Context

/** The "check for update" flag: while it is set, the activity is recreated on resume. */
object UpdatePrefs {
    fun setCheckForUpdate(context: Context, check: Boolean) {
        PrefsStore.prefs(context).edit().putBoolean("checkForUpdate", check).apply()
    }

    fun shouldCheckForUpdate(context: Context) = PrefsStore.prefs(context).getBoolean("checkForUpdate", false)
}
