/*
 * Reads and writes strings in the private "app" SharedPreferences file; the getters return the
 * given default when a key is absent. setBundleVersion uses apply(), so the write reaches disk
 * asynchronously, but later reads already see it.
 */
package de.miralor.applike

import android.content.Context

object PrefsStore {
    fun prefs(context: Context) = context.getSharedPreferences("app", Context.MODE_PRIVATE)

    fun getValue(context: Context, key: String, default: String?): String? = prefs(context).getString(key, default)

    fun getUserId(context: Context, default: String?) = getValue(context, "userId", default)

    fun getAdvertisingId(context: Context) = getValue(context, "advertisingId", null)

    fun getBundleVersion(context: Context, default: String?) = getValue(context, "bundleVersion", default)

    fun setBundleVersion(context: Context, version: String) {
        prefs(context).edit().putString("bundleVersion", version).apply()
    }
}
