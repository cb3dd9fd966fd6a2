/*
 * Groups Details, which BundleUpdater builds and hands to its observers.
 */
package de.miralor.applike

object BundleInfo {
    /** A bundle on the device: path is the folder that holds its main.jsbundle. */
    class Details(val version: Int, val experiment: String?, val path: String)
}
