/*
 * Rewrites responses from three known hosts so the body holds just the inner data payload taken
 * from their JSON envelope; other hosts pass through untouched. The real request is sent first and
 * the body is read afterwards. Any failure while parsing, including the ApiException thrown here,
 * turns into an empty 404 response instead of an exception.
 */
package com.dravavia.init.util

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject

class HttpResultInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val host = chain.request().url.host
        val segments = chain.request().url.pathSegments

        // The body can be read only once, so each branch below reads it once and builds a new
        // response around the extracted text.
        val response = chain.proceed(chain.request())

        return try {
            when (host) {
                "service.aibizhi.adesk.com" -> {
                    val reply = JSONObject(response.body!!.string())
                    val res = reply["res"] as JSONObject

                    // Takes the value of the first key inside "res", whatever its name, as a
                    // string.
                    val data = res.getString(res.keys().next())
                    if (data != null) {
                        response.newBuilder().body(ResponseBody.create(null, data)).build()
                    } else {
                        val code = reply.getInt("code")
                        val msg = reply.getString("msg") ?: "unknown error"
                        throw ApiException(code, msg)
                    }
                }
                "pixabay.com" -> {
                    // Only paths starting with an "api" segment are unwrapped; other requests to
                    // this host, such as image downloads, pass through.
                    if (segments[0] == "api") { // parse data
                        try {
                            val reply = JSONObject(response.body!!.string())
                            val data = reply.getString("hits")
                            response.newBuilder().body(ResponseBody.create(null, data)).build()
                        } catch (e: Exception) {
                            throw ApiException(-1, "unknown error")
                        }
                    } else response
                }
                "wallpaper.apc.360.cn" -> {
                    val reply = JSONObject(response.body!!.string())
                    // The envelope's "data" field replaces the body only when it is not blank;
                    // otherwise its errno and errmsg become an ApiException.
                    val data = reply.getString("data")
                    if (data != null && data.isNotBlank()) {
                        response.newBuilder().body(ResponseBody.create(null, data)).build()
                    } else {
                        val code = reply.getInt("errno")
                        val msg = reply.getString("errmsg") ?: "unknown error"
                        throw ApiException(code, msg)
                    }
                }
                else -> response
            }
        } catch (e: Exception) {
            // The new body has no content type, and the 404 code makes callers treat the call as a
            // failed HTTP request.
            response.newBuilder().body(ResponseBody.create(null, "")).code(404).build()
        }
    }
}
