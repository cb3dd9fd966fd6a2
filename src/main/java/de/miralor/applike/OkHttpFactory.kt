/*
 * Supplies OkHttpClientProvider with clients that share a 10 000 000-byte disk cache under
 * cacheDir/http; every call builds a new client and Cache on that folder.
 */
package de.miralor.applike

import android.content.Context
import com.facebook.react.modules.network.OkHttpClientFactory
import okhttp3.Cache
import okhttp3.OkHttpClient

/** Builds the app's HTTP client, with its cache in the app's cache folder. */
class OkHttpFactory(private val context: Context) : OkHttpClientFactory {
    override fun createNewNetworkModuleClient(): OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(context.cacheDir.resolve("http"), 10_000_000))
        .build()
}
