// Stand-in for part of React Native.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

object DefaultNewArchitectureEntryPoint { val fabricEnabled = false }

/**
 * fabricEnabled is ignored here; React Native's delegate uses it to choose the new renderer.
 */
class DefaultReactActivityDelegate(activity: ReactActivity, name: String, fabricEnabled: Boolean) : ReactActivityDelegate(activity, name)
