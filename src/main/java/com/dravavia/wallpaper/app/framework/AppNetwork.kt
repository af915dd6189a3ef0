/*
 * Builds one Retrofit client on first use of the object, with Gson conversion and
 * LiveData-returning calls over an OkHttp client. Application interceptors set the user agent,
 * inspect results and, in debug builds, log full bodies; a network interceptor handles caching. A
 * system property can send all traffic through an HTTP proxy after switching each URL to plain
 * HTTP.
 */
package com.dravavia.wallpaper.app.framework

import com.google.gson.Gson
import com.dravavia.init.util.CacheInterceptor
import com.dravavia.init.util.HttpResultInterceptor
import com.dravavia.init.util.LiveDataCallAdapterFactory
import com.dravavia.init.util.LogInterceptor
import com.dravavia.init.util.UserAgentInterceptor
import com.dravavia.wallpaper.BuildConfig
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AppNetwork {

    const val BASE_URL = "http://service.aibizhi.adesk.com/"

    val gson = Gson()

    val client: Retrofit

    init {
        val builder = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))

        val clientBuilder = OkHttpClient.Builder().apply {
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(60, TimeUnit.SECONDS)
            writeTimeout(60, TimeUnit.SECONDS)
            addInterceptor(UserAgentInterceptor())
            // Network interceptors run only for requests that actually reach the network, not for
            // responses served from cache.
            addNetworkInterceptor(CacheInterceptor())
            addInterceptor(HttpResultInterceptor())
            if (BuildConfig.OKHTTP_DEBUG) {
                addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                })
                addInterceptor(LogInterceptor())
            }
            // With -Dwallpaper.api=host:port every request goes to the API stand-in there, as to
            // an HTTP proxy and in plain HTTP; the interceptors above still see the real hosts.
            System.getProperty("wallpaper.api")?.let { address ->
                val port = address.substringAfterLast(':').toInt()
                proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(address.substringBeforeLast(':'), port)))
                addInterceptor { chain ->
                    val request = chain.request()
                    chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme("http").build()).build())
                }
            }
        }

        client = builder.client(clientBuilder.build()).build()
    }

}
