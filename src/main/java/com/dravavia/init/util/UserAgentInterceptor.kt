package com.dravavia.init.util

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every request with a mobile browser's User-Agent of this device.
 */
class UserAgentInterceptor : Interceptor {

    private val userAgent =
        "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36"

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
}
