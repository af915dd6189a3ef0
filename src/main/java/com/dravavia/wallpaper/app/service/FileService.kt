package com.dravavia.wallpaper.app.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileService {

    /**
     * A null contentRange omits the Range header; the body streams unbuffered.
     */
    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String, @Header("Range") contentRange: String? = null): Call<ResponseBody>

}
