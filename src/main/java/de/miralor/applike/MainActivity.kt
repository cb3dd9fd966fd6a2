/*
 * Hosts a React Native app: it first shows a native launch layout, wires SDK hooks, then builds a
 * ReactInstanceManager and swaps a ReactRootView in as content. In normal builds it observes
 * BundleUpdater, whose update() stores the bundle version and posts loadRemoteBundle, which calls
 * loadBundle on the main thread. Lifecycle, intent, result and back events are forwarded to the
 * manager only once hasReactInstance() finds one. onPause refreshes AdjoeConfig, reports cached
 * logs and schedules a LogFlushTask after 60 seconds, which onResume cancels; onResume also
 * recreates the activity when UpdatePrefs asks for an update check.
 */
package de.miralor.applike

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.facebook.hermes.reactexecutor.HermesExecutorFactory
import com.facebook.react.PackageList
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.common.LifecycleState
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.PermissionListener
import com.facebook.react.modules.network.OkHttpClientProvider
import com.google.android.gms.common.api.GoogleApiClient
import io.adjoe.sdk.reactnative.RNAdjoeSdkModule
import io.invertase.firebase.crashlytics.ReactNativeFirebaseCrashlyticsNativeHelper
import java.util.Observable
import java.util.Observer
import java.util.Timer

class MainActivity : ReactActivity(), Observer, LifecycleListener {
    /**
     * Chooses how loadBundle locates the JS: LOCAL uses a main module path, ASSETS a packaged
     * asset, REMOTE a file under the path supplied by the updater.
     */
    enum class BundleSource {
        ASSETS, REMOTE, LOCAL
    }

    /**
     * Created in onCreate and nulled in onDestroy; update() treats null as a sign that the
     * activity is not running.
     */
    private var reactRootView: ReactRootView? = null;
    /**
     * Stays null until loadBundle builds it, so every forwarding method checks it first.
     */
    private var reactInstanceManager: ReactInstanceManager? = null;
    /**
     * Held from requestPermissions until it returns true for a result; only one listener is kept,
     * so a new request replaces the previous one.
     */
    private var permissionListener: PermissionListener? = null;
    /**
     * Taken from the launch layout in onCreate; onCountDownFinished dereferences it with !!, so it
     * must run after onCreate.
     */
    var bottomMessage: TextView? = null;
    /**
     * Observer registration happens in onCreate; onDestroy calls deleteObservers, which removes
     * every observer of the updater, not only this activity.
     */
    private val bundleUpdater = BundleUpdater.getInstance(this);
    /**
     * A new Timer is created on each onPause; onResume cancels whichever one is stored here.
     */
    private var logFlushTimer: Timer? = null

    companion object {
        fun isDebug() = false
        fun isPreview() = false
    }

    override fun invokeDefaultOnBackPressed() {
        // The base class would close the app; minimise it instead
        this.moveTaskToBack(true);
    }

    /**
     * The delegate uses the same component name as getMainComponentName and the fabricEnabled
     * flag.
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return DefaultReactActivityDelegate(this, getMainComponentName(), fabricEnabled);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result so React Native modules receive it, but only after loadBundle has
        // built the manager.
        if (this.hasReactInstance()) {
            this.reactInstanceManager!!.onActivityResult(this, requestCode, resultCode, data)
        }
        // OK and CANCELED both recreate the activity; any other result code, or an exception while
        // handling it, is recorded to Crashlytics and the activity finishes.
        if (requestCode == 9881) {
            try {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        this.restart();
                    }
                    Activity.RESULT_CANCELED -> {
                        this.restart();
                    }
                    else -> {
                        ReactNativeFirebaseCrashlyticsNativeHelper.recordNativeException(Exception("Unknown result during user recoverable problem with connecting to google play services Result code: ${resultCode}"));
                        this.finish();
                    }
                }
            } catch (e: Exception) {
                ReactNativeFirebaseCrashlyticsNativeHelper.recordNativeException(Exception("Error during GooglePlay services problem resolved", e));
                this.finish();
            }
        }
    }

    /**
     * The back handler passed to onHostResume is this activity, so a back press that the manager
     * does not consume ends in invokeDefaultOnBackPressed, which moves the task back.
     */
    override fun onBackPressed() {
        if (this.hasReactInstance()) {
            this.reactInstanceManager!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Fades in a notice over the launch layout; it needs bottomMessage to be set, which onCreate
     * does.
     */
    override fun onCountDownFinished() {
        this.bottomMessage!!.text = getString(R.string.bundle_loading_takes_more_than_15_seconds_message)
        val fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        this.bottomMessage!!.startAnimation(fadeInAnimation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means the base class restores no saved state.
        super.onCreate(null);


        // Set status bar to @color/primary_dark
        this.window.statusBarColor = this.resources.getColor(R.color.primary_dark)

        // The start time is taken before the launch layout is shown.
        val startupTimer = StartupTimer.getInstance();
        // The factory is installed before any ReactInstanceManager is built, because loadBundle
        // only runs later, either posted or after an update notification.
        OkHttpClientProvider.setOkHttpClientFactory(OkHttpFactory(this))

        startupTimer.setStartTime()

        // first load native shim screen immediately
        this.setContentView(R.layout.launch_screen);
        // These views belong to the launch layout, which loadBundle later replaces with
        // reactRootView.
        this.bottomMessage = findViewById(R.id.bottom_message);
        val webViewLayout = findViewById<FrameLayout>(R.id.webview_layout)
        // The supplier hands out the launch layout's frame, which asWebViewLayout returns
        // unchanged.
        RNAdjoeSdkModule.setWebViewSupplier { this.asWebViewLayout(webViewLayout) };
        // Only the Activity is supplied; both the GoogleApiClient and the FragmentActivity come
        // back as null.
        RNAdjoeSdkModule.setPhoneVerificationSupplier(object : RNAdjoeSdkModule.PhoneVerificationSupplier {
            override fun getGoogleApiClient(): GoogleApiClient? {
                return null;
            }

            override fun getActivity(): Activity {
                return this@MainActivity;
            }

            override fun getFragmentActivity(): FragmentActivity? {
                return null;
            }
        });

        // track if google play services are unavailable
        if (PlayServicesChecker.checkPlayServices(this) == 0) {
            // A result of 0 is only recorded; startup continues either way.
            ReactNativeFirebaseCrashlyticsNativeHelper.recordNativeException(Exception("Play services are unavailable"))
        }
        // Notification channels exist only from API 26 (O) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createNotificationChannels(this)
        }

        // Created before any load path runs, because loadBundle dereferences it with !!.
        this.reactRootView = ReactRootView(this);
        if (isDebug()) {
            // Posting defers loadBundle until after onCreate returns, still on the main thread
            // that loadBundle asserts.
            Handler(Looper.getMainLooper()).post { this.loadBundle(BundleSource.LOCAL, null) }
        } else if (isPreview()) {
            Handler(Looper.getMainLooper()).post { this.loadBundle(BundleSource.ASSETS, null) }
        } else {

            // Clearing the flag keeps the following onResume from recreating the activity again,
            // since an update check is started right here.
            UpdatePrefs.setCheckForUpdate(applicationContext, false)
            // The observer is registered before checkForUpdate, so a notification sent during the
            // check still reaches update().
            this.bundleUpdater.addObserver(this)
            this.bundleUpdater.checkForUpdate(this.applicationContext)
        }
    }

    /**
     * Nulling reactRootView before the updater's observers are removed makes any late update()
     * call be recorded instead of loading a bundle.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this.reactRootView != null) {
            this.reactRootView!!.unmountReactApplication()
            this.reactRootView = null
        }
        this.bundleUpdater.deleteObservers()
        if (this.hasReactInstance()) {
            this.reactInstanceManager!!.onHostDestroy(this)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // In debug, the menu key reloads the JS through the dev support manager and consumes the
        // event.
        if (isDebug() && keyCode == KeyEvent.KEYCODE_MENU && this.reactInstanceManager != null) {
            this.reactInstanceManager!!.devSupportManager.handleReloadJS()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {

        // setIntent runs in both branches, so getIntent returns the newest intent.
        if (this.hasReactInstance()) {
            this.reactInstanceManager!!.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
        setIntent(intent)
    }

    override fun onPause() {
        // Stored values are re-read on every pause; when a preference is missing or null, the
        // bundle version falls back to "0" and the user id and token to "".
        AdjoeConfig.configure(
                PrefsStore.getAdvertisingId(applicationContext),
            "app.example",
            "505",
            PrefsStore.getBundleVersion(applicationContext, "0") ?: "0",
            PrefsStore.getUserId(applicationContext, "") ?: "",
            PrefsStore.getValue(applicationContext, "token", "") ?: "",
            if ("cashgiraffeProduction".contains("Sandbox")) AdjoeConfig.getSandboxUrl() else AdjoeConfig.getProdUrl(),
            "cashgiraffeProduction".contains("Sandbox"),
            true,
            ReportCallback(this)
        );
        // Cached logs are reported before the logger can be shut down by the scheduled
        // LogFlushTask.
        AppLogger.instance().reportCachedLogs()

        super.onPause()

        if (this.reactInstanceManager != null) {
            reactInstanceManager!!.onHostPause(this)
        }
        // onResume cancels the Timer, so the shutdown runs only if the activity stays paused.
        logFlushTimer = Timer().apply { schedule(LogFlushTask(), 60_000L) } // shut the logger down after 60 seconds
    }

    /**
     * The listener is dropped only when it returns true; a false return keeps it for later
     * results.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissionListener != null && this.permissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            this.permissionListener = null;
        }
    }

    override fun onResume() {
        super.onResume() // Always call the superclass method first
        // Cancelling the Timer discards the pending LogFlushTask if it has not yet run.
        logFlushTimer?.cancel()

        if (this.hasReactInstance()) {
            this.reactInstanceManager!!.onHostResume(this, this)
        }

        if (isPreview()) {
            Toast.makeText(this, "This is a preview build", Toast.LENGTH_SHORT).show()
        }

        if (!isDebug() && !isPreview()) {
            // When the flag is true, recreate runs onCreate again, which sets it back to false, so
            // the next onResume does not restart a second time.
            if (UpdatePrefs.shouldCheckForUpdate(applicationContext)) {
                this.restart()
            }
        }
    }

    /**
     * Must run on the main thread. Each call builds a fresh manager from the application's package
     * list plus PackageProvider, starts it already RESUMED, mounts it into reactRootView and makes
     * that view the content.
     */
    fun loadBundle(source: BundleSource, path: String?) {
        UiThreadUtil.assertOnUiThread()
        val reactNativeHost = (application as MainApplication).reactNativeHost
        val packages = PackageList(reactNativeHost).packages
        packages.add(PackageProvider())

        val builder = ReactInstanceManager.builder()
                .setJavaScriptExecutorFactory(HermesExecutorFactory())
                .setApplication(application)
                .setCurrentActivity(this)
                .addPackages(packages)
                .setUseDeveloperSupport(isDebug())
                .setInitialLifecycleState(LifecycleState.RESUMED)

        // For REMOTE, a path of "/data/b" resolves to the file "/data/b/main.jsbundle".
        if (source == BundleSource.LOCAL) {
            builder.setJSMainModulePath("index.ts")
        } else if (source == BundleSource.ASSETS) {
            builder.setBundleAssetName("index.android.bundle")
        } else {
            builder.setJSBundleFile("$path/main.jsbundle")
        }

        this.reactInstanceManager = builder.build()
        if (isDebug()) {
            Thread.sleep(6000);
        }

        // start react application renders it
        this.reactRootView!!.startReactApplication(this.reactInstanceManager, "cashgiraffeProduction", null)
        // set root react view as content view for the current activity
        this.setContentView(this.reactRootView);
        // resume the host explicitly after starting the application
        if (this.reactInstanceManager != null) {
            // Passing this activity as the second argument makes it the back-button handler.
            this.reactInstanceManager!!.onHostResume(this, this)
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private fun asWebViewLayout(layout: FrameLayout): FrameLayout? {
        return layout
    }

    /**
     * Also used as the delegate's main component name; it has to match the component that the JS
     * bundle registers.
     */
    fun getMainComponentName(): String {
        return "cashgiraffeProduction"
    }

    /**
     * Logs a warning with a NullPointerException attached for its stack trace, but never throws;
     * callers then skip forwarding.
     */
    fun hasReactInstance(): Boolean {
        return if (this.reactInstanceManager != null) true else {
            Log.w("MA", "Could not get react instance manager", NullPointerException("mReactInstanceManager is null"));
            false;
        };
    }

    /**
     * Results for this request come back through onRequestPermissionsResult, which hands them to
     * the stored listener.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun requestPermissions(strings: Array<String>, requestCode: Int, listener: PermissionListener) {
        this.permissionListener = listener;
        requestPermissions(strings, requestCode);
    }

    /**
     * Only BundleUpdater notifications are handled, and their message is cast to
     * BundleInfo.Details, so any other message type throws ClassCastException.
     */
    override fun update(observable: Observable, message: Any) {
        when (observable) {
            is BundleUpdater -> {
                if (this.reactRootView == null) {
                    ReactNativeFirebaseCrashlyticsNativeHelper.recordNativeException(Exception("Try to update bundle while app is not running"));
                } else {
                    val details = message as BundleInfo.Details
                    PrefsStore.setBundleVersion(this, details.version.toString());
                    ReactNativeFirebaseCrashlyticsNativeHelper.setCustomKey("bundle-version", "${details.version}")

                    if (details.experiment != null) {
                        ReactNativeFirebaseCrashlyticsNativeHelper.setCustomKey("bundle-experiment", details.experiment)
                    }
                    AppLogger.instance().reportLog(
                            "Load bundle Version: ${details.version}; Experiment: ${details.experiment}",
                            LogPriority.DEFAULT,
                            LogLevel.INFO,
                            null
                    )

                    // Posted because loadBundle asserts the main thread and this notification may
                    // arrive on another thread.
                    Handler(Looper.getMainLooper()).post { this.loadRemoteBundle(this, details) }
                }
            }
        }
    }

    private fun loadRemoteBundle(activity: MainActivity, details: BundleInfo.Details) {
        activity.loadBundle(BundleSource.REMOTE, details.path)
    }

    /**
     * recreate runs onDestroy and then onCreate again, so a new update check or load starts from
     * scratch.
     */
    fun restart() {
        recreate()
    }
}
