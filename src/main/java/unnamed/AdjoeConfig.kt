package unnamed

import android.app.Activity

/** Handed to the Adjoe configuration with the activity that reports. */
class ReportCallback(activity: Activity)

/**
 * The current configuration of the app's Adjoe integration; each configure() replaces the last.
 */
object AdjoeConfig {
    class Configuration(
        val advertisingId: String?,
        val appId: String,
        val appVersion: String,
        val bundleVersion: String,
        val userId: String,
        val token: String,
        val url: String,
        val sandbox: Boolean,
        val enabled: Boolean,
        val callback: ReportCallback
    )

    var current: Configuration? = null
        private set

    fun configure(
        advertisingId: String?, appId: String, appVersion: String, bundleVersion: String, userId: String,
        token: String, url: String, sandbox: Boolean, enabled: Boolean, callback: ReportCallback
    ) {
        current = Configuration(advertisingId, appId, appVersion, bundleVersion, userId, token, url, sandbox, enabled, callback)
    }

    fun getProdUrl() = "https://prod.adjoe.example/"

    fun getSandboxUrl() = "https://sandbox.adjoe.example/"
}
