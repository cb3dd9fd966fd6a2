// Stand-in for React Native, which can't run on the JVM: the root view shows the component and bundle.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.hermes.reactexecutor.HermesExecutorFactory
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionListener

interface ReactPackage

open class ReactNativeHost(application: Application)

class PackageList(host: ReactNativeHost) {
    val packages = mutableListOf<ReactPackage>()
}

class DevSupportManager {
    fun handleReloadJS() {} // no JavaScript to reload
}

class ReactInstanceManager(val packages: List<ReactPackage>, val bundle: String, var lifecycleState: LifecycleState) {
    val devSupportManager = DevSupportManager()
    var lastIntent: Intent? = null
    var lastResult: Pair<Int, Int>? = null
    private var backHandler: DefaultHardwareBackBtnHandler? = null

    fun onHostResume(activity: Activity, handler: DefaultHardwareBackBtnHandler) {
        backHandler = handler
        lifecycleState = LifecycleState.RESUMED
    }

    fun onHostPause(activity: Activity) { lifecycleState = LifecycleState.BEFORE_RESUME }

    fun onHostDestroy(activity: Activity) { lifecycleState = LifecycleState.BEFORE_CREATE }

    /** No JavaScript handles the press. */
    fun onBackPressed() { backHandler?.invokeDefaultOnBackPressed() }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) { lastResult = requestCode to resultCode }

    fun onNewIntent(intent: Intent) { lastIntent = intent }

    class Builder {
        private val packages = mutableListOf<ReactPackage>()
        private var bundle = ""
        private var state = LifecycleState.BEFORE_CREATE

        fun setJavaScriptExecutorFactory(factory: HermesExecutorFactory) = this
        fun setApplication(application: Application) = this
        fun setCurrentActivity(activity: Activity) = this
        fun setUseDeveloperSupport(enabled: Boolean) = this
        fun addPackages(packages: List<ReactPackage>) = apply { this.packages += packages }
        fun setInitialLifecycleState(state: LifecycleState) = apply { this.state = state }
        fun setJSMainModulePath(path: String) = apply { bundle = path }
        fun setBundleAssetName(name: String) = apply { bundle = "assets://$name" }
        fun setJSBundleFile(file: String) = apply { bundle = file }
        /**
         * No checks here; React Native's builder asserts that an application was set and that a
         * bundle was given when developer support is off.
         */
        fun build() = ReactInstanceManager(packages, bundle, state)
    }

    companion object {
        fun builder() = Builder()
    }
}

class ReactRootView(context: Context) : FrameLayout(context) {
    var reactInstanceManager: ReactInstanceManager? = null

    fun startReactApplication(manager: ReactInstanceManager?, moduleName: String, initialProperties: Bundle?) {
        reactInstanceManager = manager
        addView(TextView(context).apply { text = "$moduleName\n${manager?.bundle}" })
    }

    fun unmountReactApplication() {
        removeAllViews()
        reactInstanceManager = null
    }
}

/** The app keeps its React instance in its activity, not here. */
open class ReactActivityDelegate(activity: Activity, mainComponentName: String) {
    /**
     * Always false here, so every press reaches Activity.onBackPressed; React Native's delegate
     * returns true and passes the press on when its host has an instance.
     */
    fun onBackPressed() = false
}

abstract class ReactActivity : Activity(), DefaultHardwareBackBtnHandler {
    private lateinit var delegate: ReactActivityDelegate

    protected abstract fun createReactActivityDelegate(): ReactActivityDelegate

    abstract fun requestPermissions(strings: Array<String>, requestCode: Int, listener: PermissionListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only creates the delegate; React Native's ReactActivity also hands onCreate to it.
        delegate = createReactActivityDelegate()
    }

    override fun onBackPressed() {
        if (!delegate.onBackPressed()) super.onBackPressed()
    }

    override fun invokeDefaultOnBackPressed() = super.onBackPressed()
}
