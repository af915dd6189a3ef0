/*
 * Declares a Retrofit service for Pixabay-style URLs and, in its companion, builds the wallpaper
 * category list. category() first returns a list cached as JSON in the app cache directory.
 * Otherwise it posts a list without covers at once, starts one background cover lookup per
 * category, and waits on a latch before publishing and caching the list with covers. init must run
 * before category, because the cache helpers read the application and Gson stored there.
 */
package com.dravavia.wallpaper.app.service

import android.app.Application
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dravavia.init.util.executeAsync
import com.dravavia.wallpaper.BuildConfig
import com.dravavia.wallpaper.app.framework.AppNetwork
import com.dravavia.wallpaper.model.Category
import com.dravavia.wallpaper.model.PixabayWallpaper

import java.io.File
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface PixabayWallpaperService {

    @GET
    fun search(@Url url: String = ""): Call<ResponseBody>

    @GET
    fun wallpaper(@Url url: String = ""): LiveData<List<PixabayWallpaper>>

    companion object {
        // Cache files sit directly under the cache directory and are named by their key.
        private fun getCacheFile(key: String, application: Application): File =
                File(application.baseContext.cacheDir, key)

        // Serializes with Gson, and on any write failure deletes the partial file so a later
        // getCache never reads truncated JSON.
        private fun <R> putCache(key: String, o: R) {
            val cacheFile = getCacheFile(key, application)
            cacheFile.runCatching {
                val json = gson.toJson(o)
                writeText(json)
            }.onFailure { cacheFile.delete() }
        }

        // The reified R lets TypeToken capture the full generic type, such as List<Category>. An
        // empty file gives null, and a missing or unparsable file is deleted and also gives null.
        private inline fun <reified R> getCache(key: String): R? {
            val cacheFile = getCacheFile(key, application)
            return cacheFile.runCatching {
                val json = readText()
                if (json.isNotEmpty()) gson.fromJson<R>(json, object : TypeToken<R>() {}.type)
                else null
            }.getOrElse { cacheFile.delete();null }
        }


        // Set only by init, so reading either field before init throws
        // UninitializedPropertyAccessException.
        private lateinit var application: Application
        private lateinit var gson: Gson
        fun init(application: Application, gson: Gson) {
            this.application = application
            this.gson = gson
        }

        // Runs the search synchronously on the calling thread and takes the first array element's
        // webformatURL. A missing body or any parse failure gives an empty string.
        private fun categoryCover(service: PixabayWallpaperService, category: String): String =
                service.search("https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q=$category&per_page=3&image_type=photo").execute()
                        .body()?.string()?.run {
                            try {
                                (JSONArray(this)[0] as JSONObject).getString("webformatURL")
                            } catch (e: Exception) {
                                ""
                            }
                        } ?: ""

        private const val KEY = "pixabay_category_key"

        // Index-aligned with CATEGORIES_CN: entry i of each list names the same category, so both
        // lists must keep the same length and order.
        const val CATEGORIES =
                "fashion,nature,backgrounds,science,education,people,feelings,religion,health,places,animals,industry,food,computer," +
                        "sports,transportation,travel,buildings,business,music"
        const val CATEGORIES_CN = "流行,自然,背景,科技,教育,人物,情感,宗教,健康,地点,动物,工业,食品,计算机,体育,交通运输,旅游,建筑,商业,音乐"


        fun category(): LiveData<List<Category>> {
            val liveData = MutableLiveData<List<Category>>()
            executeAsync {
                val cache = getCache<List<Category>>(KEY)
                if (cache!=null) {
                    Log.d("PixabayWallpaperService","category CACHE IS \n $cache")
                    liveData.postValue(cache)
                    return@executeAsync
                }

                try {
                    CATEGORIES_CN.split(',').let { names ->
                        val service = AppNetwork.client.create(PixabayWallpaperService::class.java)
                        val realCategories = CATEGORIES.split(',')
                        // The latch count equals the number of categories, 20 here, so it opens
                        // only after every lookup task has counted down.
                        CountDownLatch(realCategories.size).run {

                            val categories = arrayOfNulls<Category>(realCategories.size)

                            // Holds categories without covers and is posted immediately, so
                            // observers get a list before any network call finishes.
                            ArrayList<Category>(realCategories.size).run {
                                realCategories.forEachIndexed { index, c ->
                                    executeAsync {
                                        // A failed lookup counts as no cover, so it still counts down.
                                        val cover = runCatching { categoryCover(service, c) }.getOrDefault("")

                                        // Each task writes only its own index, so concurrent tasks
                                        // never share a slot.
                                        categories[index] = Category(c, c, names[index], cover, size = 3)
                                        countDown()
                                    }
                                    Category(c, c, names[index], size = 3).apply {
                                        categories[index] = this
                                        add(this)
                                    }
                                }
                                liveData.postValue(this)
                            }

                            // Wait for the cover lookups, then publish and cache the complete list
                            executeAsync {
                                try {
                                    // The result of await is not checked, so after five minutes
                                    // the code goes on with whatever the array holds.
                                    await(5, TimeUnit.MINUTES)
                                    // requireNoNulls throws if any slot is empty. The empty catch
                                    // below swallows that, and nothing is posted or cached.
                                    categories.toList().requireNoNulls().let {
                                        liveData.postValue(it)
                                        putCache(KEY, it)
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    if (BuildConfig.LOG_DEBUG) e.printStackTrace()
                }
            }

            // Returned at once, while values arrive later through postValue from background
            // threads.
            return liveData
        }
    }

}
