/*
 * Returns 1 only when the Play services package is installed and enabled. When it is missing the
 * result is 0; when it is disabled the result is also 0, and its app-settings page is opened.
 */
package de.miralor.applike

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

object PlayServicesChecker {
    /** 0 when Play services can't be used; when they are disabled, their settings are opened for result 9881. */
    fun checkPlayServices(activity: Activity): Int {
        val info = try {
            activity.packageManager.getApplicationInfo("com.google.android.gms", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return 0
        }
        if (info.enabled) return 1
        activity.startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${info.packageName}")), 9881)
        return 0
    }
}
