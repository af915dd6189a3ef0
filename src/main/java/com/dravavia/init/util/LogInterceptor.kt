/*
 * Logs each request and its response at debug level and returns the response unchanged.
 */
package com.dravavia.init.util

import android.util.Log
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class LogInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        Log.d("LogInterceptor", "intercept: REQUEST=$request")

        // Logging after proceed records the response status and headers, not the body, which stays
        // unread.
        val response = chain.proceed(request)

        Log.d("LogInterceptor", "intercept: RESPONSE=$response")

        return response
    }
}
