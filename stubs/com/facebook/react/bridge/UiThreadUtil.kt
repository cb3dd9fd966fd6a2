// Stand-in for React Native's UiThreadUtil (see stubs/unnamed/ReactNative.kt).
package com.facebook.react.bridge

import android.os.Looper

object UiThreadUtil {
    fun assertOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw AssertionError("Expected to run on UI thread!")
    }
}
