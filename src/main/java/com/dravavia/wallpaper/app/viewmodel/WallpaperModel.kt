package com.dravavia.wallpaper.app.viewmodel

import android.app.Application
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dravavia.init.livedata.map
import com.dravavia.init.livedata.mergeList
import com.dravavia.init.util.CoroutineViewModel
import com.dravavia.wallpaper.app.framework.AppConfig
import com.dravavia.wallpaper.app.framework.AppNetwork
import com.dravavia.wallpaper.app.framework.AppSetting
import com.dravavia.wallpaper.app.service.LoveWallpaperService
import com.dravavia.wallpaper.app.service.PixabayWallpaperService
import com.dravavia.wallpaper.app.service.ThreeWallpaperService
import com.dravavia.wallpaper.model.Category
import com.dravavia.wallpaper.model.PixabayWallpaper
import com.dravavia.wallpaper.model.ThreeCategory
import com.dravavia.wallpaper.model.ThreeWallpaper
import com.dravavia.wallpaper.model.Wallpaper

/**
 * The channels, their categories and each category's wallpapers, loaded page by page.
 */
class WallpaperModel(application: Application) : CoroutineViewModel(application) {

    companion object {
        const val PAGE_SIZE = 20

        fun threeWallpaperUrl(category: String, start: Int, count: Int) =
            "http://wallpaper.apc.360.cn/index.php?c=WallPaperAndroid&a=getAppsByCategory&cid=$category&start=$start&count=$count"

        fun pixabayWallpaperUrl(query: String, page: Int) =
            "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q=$query&page=$page&per_page=$PAGE_SIZE&image_type=photo"
    }

    private val loveService = AppNetwork.client.create(LoveWallpaperService::class.java)
    private val threeService = AppNetwork.client.create(ThreeWallpaperService::class.java)
    private val pixabayService = AppNetwork.client.create(PixabayWallpaperService::class.java)

    val allChannel: LiveData<List<Pair<Int, String>>> = MutableLiveData(
        listOf(
            AppConfig.WALLPAPER_DESKTOP to "电脑壁纸",
            AppConfig.WALLPAPER_MOBILE to "手机壁纸",
            AppConfig.WALLPAPER_THREE to "360壁纸",
            AppConfig.WALLPAPER_PIXABAY to "Pixabay"
        )
    )

    var channelIndex = AppSetting.initChannel

    /**
     * The selected category of each channel.
     */
    val categoryIndexs = SparseIntArray()

    private val categories = SparseArray<LiveData<List<Category>>>()

    /**
     * The pages loaded so far of each category, by key.
     */
    private val pages = HashMap<String, Page>()

    private class Page {
        val data = MutableLiveData<List<Wallpaper>>()
        var loading = false
        var end = false
    }

    /**
     * All categories of [channel], each knowing its channel and a key unique among all channels.
     */
    private fun categories(channel: Int): LiveData<List<Category>> = categories[channel]
        ?: when (channel) {
            AppConfig.WALLPAPER_DESKTOP -> loveService.category()
            AppConfig.WALLPAPER_MOBILE -> loveService.verticalCategory()
            AppConfig.WALLPAPER_THREE -> threeCategories()
            else -> PixabayWallpaperService.category()
        }.map { list: List<Category>? ->
            list.orEmpty().onEach {
                it.channel = channel
                if (it.key.isEmpty()) it.key = "${channel}_${it.id}"
            }
        }.also { categories.put(channel, it) }

    /**
     * The 360 categories, each getting its first wallpaper as cover once that arrives.
     */
    private fun threeCategories(): LiveData<List<Category>> {
        val result = MediatorLiveData<List<Category>>()
        result.addSource(threeService.category()) { list: List<ThreeCategory>? ->
            val categories = list.orEmpty().map { Category(it.id, name = it.name) }
            result.value = categories
            categories.forEachIndexed { index, category ->
                result.addSource(threeService.wallpaper(threeWallpaperUrl(category.id, 0, 1))) { first: List<ThreeWallpaper>? ->
                    val cover = first?.firstOrNull()?.url ?: return@addSource
                    result.value = result.value.orEmpty().toMutableList().also { it[index] = category.copy(cover = cover) }
                }
            }
        }
        return result
    }

    /**
     * The categories of [channel] the user does not ignore.
     */
    fun getCategory(channel: Int): LiveData<List<Category>> =
        categories(channel).map { list -> list.filter { it.key !in AppSetting.ignores } }

    /**
     * The categories of every channel, in channel order.
     */
    fun getAllCategory(): LiveData<List<Category>> =
        mergeList(allChannel.value.orEmpty().map { categories(it.first) })

    /**
     * The wallpapers of [category] loaded so far; the first page is asked for on the first call.
     */
    fun getWallpaper(category: Category): LiveData<List<Wallpaper>> = page(category).data

    /**
     * Loads the next page of [category] and appends it. Nothing is asked for while a page is on
     * its way, or once a page came back empty.
     */
    fun skip(category: Category) = load(category, page(category))

    private fun page(category: Category) = pages.getOrPut(category.key) { Page().also { load(category, it) } }

    private fun load(category: Category, page: Page) {
        if (page.loading || page.end) return
        page.loading = true
        val source = fetch(category, page.data.value?.size ?: 0)
        source.observeForever(object : Observer<List<Wallpaper>?> {
            override fun onChanged(list: List<Wallpaper>?) {
                source.removeObserver(this)
                page.loading = false
                when {
                    // A failed request may be tried again; an empty page is the end.
                    list == null -> return
                    list.isEmpty() -> {
                        page.end = true
                        // A category without wallpapers shows an empty list.
                        if (page.data.value == null) page.data.value = list
                    }
                    else -> page.data.value = page.data.value.orEmpty() + list.onEach {
                        it.channel = category.channel
                        it.category = category.key
                    }
                }
            }
        })
    }

    private fun fetch(category: Category, skip: Int): LiveData<out List<Wallpaper>?> = when (category.channel) {
        AppConfig.WALLPAPER_DESKTOP -> loveService.wallpaper(category.id, skip)
        AppConfig.WALLPAPER_MOBILE -> loveService.verticalWallpaper(category.id, skip)
        AppConfig.WALLPAPER_THREE -> threeService.wallpaper(threeWallpaperUrl(category.id, skip, PAGE_SIZE)).map { list: List<ThreeWallpaper>? ->
            list?.map {
                Wallpaper(
                    it.url.substringAfterLast('/').substringBeforeLast('.'), it.url, listOf(category.name),
                    it.url, it.url
                )
            }
        }
        // A partial last page counts as a page, so the page after it is past the end.
        else -> pixabayService.wallpaper(pixabayWallpaperUrl(category.key, (skip + PAGE_SIZE - 1) / PAGE_SIZE + 1)).map { list: List<PixabayWallpaper>? ->
            list?.map {
                Wallpaper(
                    it.id.toString(), it.webformatURL, it.tags.split(", "), it.webformatURL, it.largeImageURL,
                    it.user, it.userImageURL, it.pageURL, it.imageHeight, it.imageWidth
                )
            }
        }
    }
}
