// Stand-in for the Adjoe ad SDK's React Native module: it keeps the suppliers that it is handed.
package io.adjoe.sdk.reactnative

import android.app.Activity
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.api.GoogleApiClient

object RNAdjoeSdkModule {
    interface PhoneVerificationSupplier {
        fun getGoogleApiClient(): GoogleApiClient?
        fun getActivity(): Activity
        fun getFragmentActivity(): FragmentActivity?
    }

    var webViewSupplier: (() -> FrameLayout?)? = null
        private set
    var phoneVerificationSupplier: PhoneVerificationSupplier? = null
        private set

    fun setWebViewSupplier(supplier: () -> FrameLayout?) {
        webViewSupplier = supplier
    }

    fun setPhoneVerificationSupplier(supplier: PhoneVerificationSupplier) {
        phoneVerificationSupplier = supplier
    }
}
