/*
 * Each configure() call replaces the stored argument list as a whole, so earlier arguments are
 * forgotten; both server URLs are fixed strings.
 */
package de.miralor.applike

import android.app.Activity

class ReportCallback(activity: Activity)

/** The Adjoe integration's configuration, as configure() was last called. */
object AdjoeConfig {
    var current = listOf<Any?>()
        private set

    fun configure(vararg values: Any?) {
        current = values.toList()
    }

    fun getProdUrl() = "https://prod.adjoe.example/"

    fun getSandboxUrl() = "https://sandbox.adjoe.example/"
}
