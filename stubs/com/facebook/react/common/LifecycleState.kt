// Stand-in for React Native's LifecycleState (see stubs/unnamed/ReactNative.kt).
package com.facebook.react.common

enum class LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
