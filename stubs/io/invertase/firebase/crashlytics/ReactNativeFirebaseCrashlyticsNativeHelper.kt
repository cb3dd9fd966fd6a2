// Stand-in for the Crashlytics crash-reporting service: what it is given goes to the device log.
package io.invertase.firebase.crashlytics

import android.util.Log

object ReactNativeFirebaseCrashlyticsNativeHelper {
    private const val TAG = "Crashlytics"

    fun recordNativeException(throwable: Throwable) {
        Log.e(TAG, "Recorded", throwable)
    }

    fun setCustomKey(key: String, value: String) {
        Log.i(TAG, "$key = $value")
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }
}
