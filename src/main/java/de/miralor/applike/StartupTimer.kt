/*
 * Holds one process-wide timestamp: startTime stays 0 until setStartTime() runs, and
 * BundleUpdater's count-down is measured from it.
 */
package de.miralor.applike

import android.os.SystemClock

/** The start of the launch, in SystemClock.uptimeMillis(). */
class StartupTimer private constructor() {
    var startTime = 0L
        private set

    fun setStartTime() {
        startTime = SystemClock.uptimeMillis()
    }

    companion object {
        private val instance = StartupTimer()

        fun getInstance() = instance
    }
}
