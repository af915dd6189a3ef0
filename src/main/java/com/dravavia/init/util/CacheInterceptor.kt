package com.dravavia.init.util

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 *  Api Cache Interceptor
 * */
class CacheInterceptor : Interceptor {

    /**
     * Default Cache Time 4 hours
     * */
    private val DEFAULT_CACHE_TIME = 4 * 60 * 60

    /**
     * Long Cache Time 15 days
     * */
    private val LONG_CACHE_TIME = 15 * 24 * 60 * 60

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response: Response = chain.proceed(request)
        val cacheControl = request.cacheControl.toString()
        val requestUrl = request.url.toString()

        //The request result of these url will not change frequently, cache for 15 days
        if (requestUrl == "http://service.aibizhi.adesk.com/v1/wallpaper/category" ||
            requestUrl == "http://service.aibizhi.adesk.com/v1/vertical/category" ||
            requestUrl ==
            "http://wallpaper.apc.360.cn/index.php?c=WallPaperAndroid&a=getAllCategories"
        ) {
            return response.newBuilder()
                .header("Cache-Control", "public, max-age=$LONG_CACHE_TIME")
                .removeHeader("Pragma")
                .build()
        }
        val host = request.url.host
        // The host must equal pixabay.com exactly, so subdomains don't match. The path is not
        // checked, so any request there with a q parameter matches.
        val pixabayRequest =
            (host == "pixabay.com" && request.url.queryParameter("q") != null)
        if (pixabayRequest) {
            return response.newBuilder()
                .header("Cache-Control", "public, max-age=$LONG_CACHE_TIME")
                .removeHeader("Pragma")
                .build()
        }
        // If the request sets no cache directives, cacheControl is empty, and the response gets
        // max-age=14400 (4×60×60 seconds).
        return response.newBuilder()
            .header("Cache-Control", if (cacheControl.isNotEmpty()) cacheControl else "public, max-age=$DEFAULT_CACHE_TIME")
            .removeHeader("Pragma")
            .body(response.body)
            .build()
    }
}
