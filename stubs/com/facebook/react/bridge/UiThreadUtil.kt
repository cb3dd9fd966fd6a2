// Stand-in for part of React Native.
package com.facebook.react.bridge

import android.os.Looper

object UiThreadUtil {
    fun assertOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw AssertionError("Expected to run on UI thread!")
    }
}
