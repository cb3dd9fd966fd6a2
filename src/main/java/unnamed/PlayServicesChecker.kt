package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

object PlayServicesChecker {
    /**
     * 0 when Google Play services can't be used. When they are only disabled, the settings screen
     * for them is started for result 9881 so that the user can enable them.
     */
    fun checkPlayServices(activity: Activity): Int {
        val info = try {
            activity.packageManager.getApplicationInfo("com.google.android.gms", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return 0
        }
        if (info.enabled) return 1
        val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.google.android.gms"))
        activity.startActivityForResult(settings, 9881)
        return 0
    }
}
