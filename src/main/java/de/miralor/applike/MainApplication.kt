/*
 * Application that owns the ReactNativeHost, created with the application itself.
 */
package de.miralor.applike

import android.app.Application
import com.facebook.react.ReactNativeHost

class MainApplication : Application() {
    val reactNativeHost = ReactNativeHost(this)
}
