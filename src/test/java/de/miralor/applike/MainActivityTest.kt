/*
 * Robolectric tests that drive MainActivity through launch, bundle choice, lifecycle, back
 * presses, activity results, intents, permissions and teardown. They check the effects through the
 * React Native, Adjoe and Crashlytics classes and the device log. A MockWebServer on port 8765
 * answers the bundle check, with responses queued before launch. Because the check runs on its own
 * thread, waiting mixes real sleeps with main-looper idling.
 */
package de.miralor.applike

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.*
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.ReactRootView
import com.facebook.react.common.LifecycleState.*
import com.facebook.react.modules.core.PermissionListener
import com.facebook.react.modules.network.OkHttpClientProvider
import de.miralor.applike.MainActivity.BundleSource
import io.adjoe.sdk.reactnative.RNAdjoeSdkModule
import java.io.File
import java.time.Duration
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * idleFor also advances the fake clock, which is what lets the 15 s count-down fire inside a test.
 */
private fun idle(millis: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Null until a ReactRootView is the first child of the content view.
 */
private fun root(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ReactRootView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() = server.shutdown()

    private fun serve(vararg bodies: String) {
        bodies.forEach { server.enqueue(MockResponse().setBody(it)) }
        // The queued responses are served in order, one per request.
        server.start(8765)
    }

    /**
     * Uses the same bundles/<version>/main.jsbundle layout as BundleUpdater and creates the folder
     * first.
     */
    private fun storeBundle(version: Int, text: String) =
        File(app.filesDir, "bundles/$version/main.jsbundle").apply { parentFile!!.mkdirs(); writeText(text) }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * True once BundleUpdater's catch block has logged, which marks a finished check when no
     * bundle arrives.
     */
    private fun checkFailed() = logs("AppLogger").any { it.startsWith("Bundle check failed") }

    private fun manager(a: MainActivity) = root(a)!!.reactInstanceManager!!

    /**
     * Forces a React root loaded from assets, whatever the update check found.
     */
    private fun withReact(a: MainActivity) = a.apply { loadBundle(BundleSource.ASSETS, null) }

    /**
     * Polls up to 500 times, about 5 s of real time, running due main-looper tasks after each
     * sleep.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) { if (done()) return; Thread.sleep(10); idle() }
        fail("timed out")
    }

    /** Launches and waits until the bundle check ends, so that it doesn't reach a later test's server. */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also { c ->
        idleUntil { root(c.get()) != null || checkFailed() }
    }

    @Test
    fun launchShowsTheLaunchScreenAndChecks() {
        UpdatePrefs.setCheckForUpdate(app, true)
        val a = launch().get()
        assertEquals(a.getString(R.string.loading_message), a.bottomMessage!!.text)
        assertEquals(a.getColor(R.color.primary_dark), a.window.statusBarColor)
        assertTrue(OkHttpClientProvider.factory is OkHttpFactory && checkFailed() && !UpdatePrefs.shouldCheckForUpdate(app))
        assertSame(a.findViewById(R.id.webview_layout), RNAdjoeSdkModule.webViewSupplier!!())
        assertSame(a, RNAdjoeSdkModule.phoneVerificationSupplier!!.getActivity())
        // Robolectric has no Play services package installed, so the first Crashlytics record is
        // this failure.
        assertEquals("Play services are unavailable", ShadowLog.getLogsForTag("Crashlytics")[0].throwable.message)
        assertNotNull(a.getSystemService(NotificationManager::class.java).getNotificationChannel("default"))
    }

    @Test
    fun newestBundleIsDownloadedAndLoaded() {
        // First response is bundle.json, second is the bundle body fetched by its file name.
        serve("""{"version": 7, "experiment": "x", "file": "b.js"}""", "bundle 7")
        val a = launch().get()
        val m = manager(a)
        val file = File(a.filesDir, "bundles/7/main.jsbundle")
        assertEquals("bundle 7", file.readText())
        assertTrue(m.packages.last() is PackageProvider && m.lifecycleState == RESUMED)
        // The root view shows the component name and bundle path, which proves which file was
        // loaded.
        assertEquals("${a.getMainComponentName()}\n$file", (root(a)!!.getChildAt(0) as TextView).text)
        assertEquals("7", PrefsStore.getBundleVersion(a, null))
        assertTrue(logs("Crashlytics").contains("bundle-version = 7"))
        assertTrue(logs("AppLogger").contains("Load bundle Version: 7; Experiment: x"))
        // Handing on the bundle cancelled the count-down, so the message is unchanged 15 s later.
        idle(15_000)
        assertEquals(a.getString(R.string.loading_message), a.bottomMessage!!.text)
        assertEquals("assets://index.android.bundle", manager(withReact(a)).bundle)
        a.loadBundle(BundleSource.LOCAL, null)
        assertEquals("index.ts", manager(a).bundle)
    }

    @Test
    fun versionOnTheDeviceIsNotDownloadedAgain() {
        // Only bundle.json is served; the stored version-4 file must make a second request
        // unnecessary.
        serve("""{"version": 4, "file": "main.jsbundle"}""")
        storeBundle(4, "kept")
        assertEquals("kept", File(manager(launch().get()).bundle).readText())
        assertEquals(1, server.requestCount)
    }

    @Test
    fun failedCheckLoadsTheNewestBundleOnTheDevice() {
        // Unparsable JSON makes download() fail, so stored() falls back to the recorded version 3.
        serve("not a description")
        PrefsStore.setBundleVersion(app, "3")
        storeBundle(3, "old")
        val a = launch().get()
        // launch() may return as soon as the failure is logged, before the fallback's root
        // appears.
        idleUntil { root(a) != null }
        assertTrue(checkFailed() && File(manager(a).bundle).readText() == "old")
    }

    @Test
    fun slowLoadWithoutBundleShowsTheMessage() {
        val a = launch().get()
        // Fake time hardly moves during launch, so 14 000 ms falls short of the 15 s deadline and
        // the next 1 000 ms reaches it.
        idle(14_000)
        assertEquals(a.getString(R.string.loading_message), a.bottomMessage!!.text)
        idle(1_000)
        assertEquals(a.getString(R.string.bundle_loading_takes_more_than_15_seconds_message), a.bottomMessage!!.text)
        assertNull(root(a))
    }

    @Test
    fun pauseConfiguresAdjoeReportsLogsAndPausesTheHost() {
        PrefsStore.prefs(app).edit().putString("advertisingId", "ad").putString("userId", "u")
            .putString("token", "t").putString("bundleVersion", "9").commit()
        val c = launch()
        val m = manager(withReact(c.get()))
        // Drops the launch's cached entries and the singleton, so the next instance() caches only
        // "waiting".
        AppLogger.instance().onDestroy()
        AppLogger.instance().reportLog("waiting", LogPriority.DEFAULT, LogLevel.INFO, null)
        c.pause()
        // Only the first nine configure() arguments are compared, in order.
        assertEquals(listOf("ad", "app.example", "505", "9", "u", "t", AdjoeConfig.getProdUrl(), false, true), AdjoeConfig.current.take(9))
        assertEquals(BEFORE_RESUME, m.lifecycleState)
        // The assertion below expects this entry never to reach Crashlytics, neither through
        // LogFlushTask nor through the second pause.
        AppLogger.instance().reportLog("dropped", LogPriority.DEFAULT, LogLevel.INFO, null)
        LogFlushTask().run()
        c.resume().pause()
        // Only cached entries start with "[", which filters out the custom keys and records.
        assertEquals(listOf("[DEFAULT/INFO] waiting"), logs("Crashlytics").filter { it.startsWith("[") })
    }

    @Test
    fun resumeResumesTheHostAndRecreatesWhenFlagged() {
        val c = launch()
        val a = withReact(c.get())
        c.pause().resume()
        assertEquals(RESUMED, manager(a).lifecycleState)
        UpdatePrefs.setCheckForUpdate(a, true)
        // With the flag set, resume recreates the activity; idle() lets the recreation run and the
        // flag ends cleared.
        c.pause().resume()
        idle()
        assertTrue(a !== c.get() && !UpdatePrefs.shouldCheckForUpdate(a))
    }

    @Test
    fun backGoesToReactThenMovesTheAppBack() {
        // Without a React root the press ends in finish(); with one it is expected to move the
        // task back instead.
        val a = launch().get()
        a.onBackPressed()
        assertTrue(a.isFinishing && !shadowOf(a).isTaskMovedToBack)
        val b = withReact(launch().get())
        b.onBackPressed()
        assertTrue(shadowOf(b).isTaskMovedToBack && !b.isFinishing)
    }

    @Test
    fun playServicesFixRecreatesOrFinishes() {
        // Play services is installed but disabled, so the launch check opens its settings for
        // result 9881.
        val info = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = false }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = info.packageName; applicationInfo = info })
        val c = launch()
        val a = withReact(c.get())
        val m = manager(a)
        // The RESULT_OK reply is expected to reach the manager and recreate the activity.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle()
        val b = c.get()
        assertTrue(m.lastResult == 9881 to Activity.RESULT_OK && a !== b)
        // Any code other than RESULT_OK is expected to finish the activity.
        shadowOf(b).receiveResult(shadowOf(b).nextStartedActivityForResult.intent, 5, null)
        assertTrue(b.isFinishing && logs("Crashlytics").count { it == "Recorded" } == 3)
        info.enabled = true
        // Once enabled, the package passes the check without settings being opened.
        assertEquals(1, PlayServicesChecker.checkPlayServices(b))
    }

    @Test
    fun newIntentGoesToReactAndBecomesTheIntent() {
        val c = launch()
        val intent = Intent("open")
        val m = manager(withReact(c.get()))
        c.newIntent(intent)
        // The same Intent object must reach the manager and replace the activity's intent.
        assertTrue(m.lastIntent === intent && c.get().intent === intent)
    }

    @Test
    fun permissionListenerIsKeptUntilItHandlesTheRequest() {
        val a = launch().get()
        var calls = 0
        a.requestPermissions(arrayOf("p"), 1, object : PermissionListener {
            // Returns true only on the second call: calls go 1 (kept), 2 (dropped), and the third
            // result must not arrive, leaving 2.
            override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) = ++calls == 2
        })
        repeat(3) { a.onRequestPermissionsResult(1, arrayOf("p"), intArrayOf(0)) }
        assertEquals(2, calls)
    }

    @Test
    fun destroyUnmountsRemovesObserversAndDestroysTheHost() {
        val c = launch()
        val root = root(withReact(c.get()))!!
        val m = root.reactInstanceManager!!
        // Passing the activity to getInstance below also makes it the updater's listener.
        c.pause().stop().destroy()
        assertEquals(listOf(0, 0, BEFORE_CREATE), listOf(root.childCount, BundleUpdater.getInstance(c.get()).countObservers(), m.lifecycleState))
    }

    /** The README's start command: once the bundle shows or 20 s pass, prints the text on screen. */
    @RunWith(RobolectricTestRunner::class)
    class Start {
        @Test
        fun start() {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Up to 200 rounds of 20 ms real sleep and 100 ms fake time, so about 20 s of fake
            // time before giving up.
            for (step in 1..200) if (root(activity) == null) { Thread.sleep(20); idle(100) }
            // Prints the root's first child, or the launch-screen message when no root appeared.
            println("On screen: " + ((root(activity)?.getChildAt(0) ?: activity.bottomMessage) as TextView).text)
        }
    }
}
