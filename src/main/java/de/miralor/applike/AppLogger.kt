/*
 * Each entry is written to the device log at once and a tagged copy is cached; reportCachedLogs()
 * sends the cache to Crashlytics and then empties it, and every cache access is synchronized. The
 * shared logger is created lazily, and onDestroy() clears the slot only while this instance still
 * holds it.
 */
package de.miralor.applike

import android.util.Log
import io.invertase.firebase.crashlytics.ReactNativeFirebaseCrashlyticsNativeHelper

enum class LogPriority { DEFAULT, HIGH }

enum class LogLevel(val priority: Int) { INFO(Log.INFO), ERROR(Log.ERROR) }

/** The app's shared logger: entries go to the device log and wait until they are reported. */
class AppLogger private constructor() {
    private val cache = mutableListOf<String>()

    fun reportLog(message: String, priority: LogPriority, level: LogLevel, throwable: Throwable?) {
        val entry = if (throwable == null) message else "$message: $throwable"
        Log.println(level.priority, "AppLogger", entry)
        // A DEFAULT/INFO entry "waiting" is cached as "[DEFAULT/INFO] waiting".
        synchronized(cache) { cache.add("[$priority/$level] $entry") }
    }

    fun reportCachedLogs() {
        synchronized(cache) {
            cache.forEach { ReactNativeFirebaseCrashlyticsNativeHelper.log(it) }
            cache.clear()
        }
    }

    /** Drops what still waits; the next instance() starts a fresh logger. */
    fun onDestroy() {
        synchronized(cache) { cache.clear() }
        synchronized(AppLogger) { if (current === this) current = null }
    }

    companion object {
        private var current: AppLogger? = null

        @Synchronized
        fun instance() = current ?: AppLogger().also { current = it }
    }
}
