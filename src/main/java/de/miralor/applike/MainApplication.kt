package de.miralor.applike

import android.app.Application
import unnamed.ReactNativeHost

class MainApplication : Application() {
    val reactNativeHost = ReactNativeHost(this)
}
