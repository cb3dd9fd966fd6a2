/*
 * BundleUpdater calls this when its count-down ends without a bundle being handed on.
 */
package de.miralor.applike

interface LifecycleListener {
    fun onCountDownFinished()
}
