// Stand-in for part of React Native.
package com.facebook.react.modules.network

import okhttp3.OkHttpClient

interface OkHttpClientFactory {
    fun createNewNetworkModuleClient(): OkHttpClient
}

object OkHttpClientProvider {
    var factory: OkHttpClientFactory? = null
        private set

    fun setOkHttpClientFactory(factory: OkHttpClientFactory) {
        this.factory = factory
    }

    /**
     * Without a factory this gives a plain OkHttpClient, while React Native sets zero timeouts and
     * its cookie jar.
     */
    fun createClient() = factory?.createNewNetworkModuleClient() ?: OkHttpClient()
}
