/*
 * Picks the JS bundle to run. checkForUpdate arms a main-thread count-down, then on a new thread
 * fetches bundle.json and downloads the named file unless that version is already on disk. If that
 * fails, it falls back to the version recorded in preferences. Whichever Details it finds goes to
 * the Observable's observers and cancels the count-down. If none is found, the count-down calls
 * the listener, which each getInstance() call replaces.
 */
package de.miralor.applike

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.facebook.react.modules.network.OkHttpClientProvider
import java.io.File
import java.io.IOException
import java.util.Observable
import okhttp3.Request
import org.json.JSONObject

/** Hands on the server's newest bundle, or the newest on the device when the server fails. */
class BundleUpdater private constructor() : Observable() {
    private var listener: LifecycleListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val countDown = Runnable { listener?.onCountDownFinished() }

    /** Works off the main thread. The count-down runs 15 s after the start unless a bundle is handed on first. */
    fun checkForUpdate(context: Context) {
        // Clearing first means a repeated check leaves one pending count-down, not two.
        handler.removeCallbacks(countDown)
        // The deadline is absolute uptime, so StartupTimer.setStartTime() must run first: a start
        // of 1 000 ms gives a deadline of 16 000 ms.
        handler.postAtTime(countDown, StartupTimer.getInstance().startTime + 15_000L)
        // When both lookups give null, nothing is handed on and only the count-down reacts.
        Thread { (download(context) ?: stored(context))?.let { handOn(it) } }.start()
    }

    private fun download(context: Context): BundleInfo.Details? = try {
        val server = context.getString(R.string.bundle_server_url)
        val client = OkHttpClientProvider.createClient()
        fun get(name: String) = client.newCall(Request.Builder().url(server + name).build()).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $name")
            it.body!!.bytes()
        }
        val description = JSONObject(String(get("bundle.json")))
        val version = description.getInt("version")
        val file = bundleFile(context, version)
        // A version already on disk is reused, so only bundle.json is requested.
        if (!file.exists()) {
            file.parentFile!!.mkdirs()
            file.writeBytes(get(description.getString("file")))
        }
        // A missing experiment key ends up as null.
        BundleInfo.Details(version, description.optString("experiment").ifEmpty { null }, file.parent!!)
    } catch (e: Exception) {
        // Any failure (HTTP error, bad JSON, failed write) is logged once and gives null, so
        // stored() is tried next.
        AppLogger.instance().reportLog("Bundle check failed", LogPriority.HIGH, LogLevel.ERROR, e)
        null
    }

    private fun stored(context: Context): BundleInfo.Details? {
        // A missing or non-numeric recorded version gives null.
        val version = PrefsStore.getBundleVersion(context, null)?.toIntOrNull() ?: return null
        val file = bundleFile(context, version)
        return if (file.exists()) BundleInfo.Details(version, null, file.parent!!) else null
    }

    private fun bundleFile(context: Context, version: Int) = File(context.filesDir, "bundles/$version/main.jsbundle")

    private fun handOn(details: BundleInfo.Details) {
        handler.removeCallbacks(countDown)
        // Observable only notifies after setChanged(); observers run on the download thread, not
        // the main one.
        setChanged()
        notifyObservers(details)
    }

    companion object {
        private val instance = BundleUpdater()

        /** The one updater; it tells the given listener from now on. */
        fun getInstance(listener: LifecycleListener): BundleUpdater {
            instance.listener = listener
            return instance
        }
    }
}
