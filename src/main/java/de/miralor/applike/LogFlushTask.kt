/*
 * One-shot timer task that shuts down the shared logger, then cancels itself.
 */
package de.miralor.applike

import java.util.TimerTask

class LogFlushTask : TimerTask() {
    override fun run() {
        AppLogger.instance().onDestroy()
        this.cancel()
    }
}
