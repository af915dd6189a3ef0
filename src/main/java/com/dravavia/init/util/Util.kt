/*
 * Extension helpers for Android screens: Glide image loading, window bar colours, permission
 * checks, date text conversion, lifecycle and null checks, RecyclerView visible positions, a
 * custom top toast and orientation queries. The row loader for ViewHolder clears its image view
 * and then hands off to ImageView.load, which builds one Glide request from whichever options are
 * non-null. getCache keeps lazily built values in a map the caller owns and passes in on each
 * call. The Fragment overloads forward to the host activity or context, so they need the fragment
 * to be attached.
 */
package com.dravavia.init.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.TransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.lanvalin.util.dp2px
import com.dravavia.init.R
import com.dravavia.init.adapter.ViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun ImageView.load(
    obj: Any?,
    option: RequestOptions? = null,
    requestListener: RequestListener<Drawable>? = null,
    translation: TransitionOptions<*, in Drawable>? = null,
    thumbnail: RequestBuilder<Drawable>? = null,
    override: Pair<Int, Int>? = null,
    notAnimate: Boolean = false,
    centerCrop: Boolean = false
) {
    // Inside apply, this is the request builder, and each optional argument is set on it only when
    // non-null. skipMemoryCache(false) leaves Glide's memory cache in use.
    GlideApp.with(this)
        .load(obj).apply {
            option?.let { this.apply(option) }
            requestListener?.let { this.listener(requestListener) }
            translation?.let { this.transition(translation) }
            thumbnail?.let { this.thumbnail(thumbnail) }
            // The pair is width then height, so (300, 200) asks Glide to decode at 300x200.
            override?.let { this.override(it.first, it.second) }
            if (notAnimate) {
                this.dontAnimate()
            }
            if (centerCrop) {
                this.centerCrop()
            }
        }
        .skipMemoryCache(false)
        .into(this)
}

fun ImageView.clear() {
    GlideApp.with(this).clear(this)
}

/**
 * Loads [obj] into the image view [id] of this row. [size] (or [sizeOrigin], as the list pages name
 * it) is the size Glide decodes at; with [needLoad] false the view is only cleared.
 */
fun ViewHolder.load(
    @IdRes id: Int,
    obj: Any?,
    requestOptions: RequestOptions? = null,
    listener: RequestListener<Drawable>? = null,
    transitionOptions: TransitionOptions<*, in Drawable>? = null,
    thumbnail: RequestBuilder<Drawable>? = null,
    size: Pair<Int, Int>? = null,
    notAnimate: Boolean = false,
    sizeOrigin: Pair<Int, Int>? = null,
    centerCrop: Boolean = false,
    needLoad: Boolean = true
) {
    (view(id) as ImageView).run {
        // Clearing first cancels any pending request on this view, so a recycled row does not keep
        // or later show the previous item's image, including when needLoad is false.
        clear()
        // size wins over sizeOrigin. With size null and sizeOrigin (200, 100), the override is
        // 200x100, and with both null no override is set.
        if (needLoad) load(obj, requestOptions, listener, transitionOptions, thumbnail, size ?: sizeOrigin, notAnimate, centerCrop)
    }
}


fun Activity.setNavigationBarColor(color: Int = Color.TRANSPARENT, applyStatusBar: Boolean = true) {
    val window = this.window
    window.run {
        if (applyStatusBar) this.statusBarColor = color
        // The translucent navigation flag is cleared so that the colour set on the next line takes
        // effect, and the layout flags let content extend under the navigation bar.
        this.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        this.navigationBarColor = color
        this.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }
}

/**
 * Returns only the permissions not yet granted, in input order. The result is an empty array when
 * every permission is granted or none are passed.
 */
fun Activity.checkRequestPermissions(vararg array: String): Array<String> {
    val r = mutableListOf<String>()
    for (p in array) {
        if (ContextCompat.checkSelfPermission(
                this,
                p
            ) != PackageManager.PERMISSION_GRANTED
        )
            r.add(p)
    }
    return r.toTypedArray()
}

fun Fragment.checkRequestPermissions(vararg array: String): Array<String> {
    // activity!! throws if the fragment is not attached.
    return activity!!.checkRequestPermissions(*array)
}

fun Fragment.requestPermissions(array: Array<String>, requestCode: Int) {
    // The request goes through the host activity, so the result arrives in the activity's
    // permission callback.
    activity!!.requestPermissions(array, requestCode)
}

/**
 * 把LiveData強制轉換為MutableLiveData
 * @return MutableLiveData<T>
 */
fun <T> LiveData<T>.toMutableLiveData() = this as MutableLiveData<T>

@Suppress("UNCHECKED_CAST")
fun <R> getCache(cache: MutableMap<String, Any>, key: String, default: () -> R): R {
    // A key already present returns its stored value without calling default. Otherwise default
    // runs once and its result is stored. default must return non-null, because the cast to Any
    // fails on null. The stored value is cast to R unchecked, so reading one key with two
    // different types fails where the value is used.
    return (cache[key] ?: (default() as Any).also { cache[key] = it }) as R
}

/**
 * A null receiver gives the text "NULL".
 */
fun <T> T?.nullSafeToString() = this?.let { this.toString() } ?: "NULL"

fun <T> T?.isNotNull() = null != this

fun <T> T?.isNull() = null == this

/**
 * 转换字符串到date对象
 */
@SuppressLint("SimpleDateFormat")
fun String.toDate(pattern: String = "yyyy-MM-dd"): Date {
    // This uses the default locale, and input that does not match pattern throws ParseException.
    return SimpleDateFormat(pattern).parse(this)
}

/**
 * 转换日期对象到字符串
 */
@SuppressLint("SimpleDateFormat")
fun Date.toFormatString(pattern: String = "yyyy-MM-dd"): String {
    return SimpleDateFormat(pattern, Locale.getDefault()).format(this)
}

/**
 * A null context counts as destroyed, an Application never does, and any other context type (for
 * example a Service) is reported as destroyed.
 */
fun Context?.isDestroy() = this?.run {
    when (this) {
        is FragmentActivity -> isDestroyed
        is Activity -> isDestroyed
        is Application -> false
        else -> true
    }
} ?: true

/**
 * 得到列表中第一個子項的位置
 * @receiver RecyclerView
 * @return Int
 */
fun RecyclerView.getFirstItemPosition() = when(val lm = layoutManager) {
    is LinearLayoutManager -> lm.findFirstVisibleItemPosition()
    is StaggeredGridLayoutManager -> {
        val arr = IntArray(lm.spanCount)
        lm.findFirstVisibleItemPositions(arr)
        // A staggered grid reports one first position per span, and the smallest is the list's
        // first. Spans reporting [4, 2] give 2.
        arr.minOrNull() ?: RecyclerView.NO_POSITION
    }
    is GridLayoutManager -> lm.findFirstVisibleItemPosition()
    else -> RecyclerView.NO_POSITION
}

/**
 * 得到列表中最后一個子項的位置
 * @receiver RecyclerView
 * @return Int
 */
fun RecyclerView.getLastItemPosition() = when(val lm = layoutManager) {
    is LinearLayoutManager -> lm.findLastVisibleItemPosition()
    is StaggeredGridLayoutManager -> {
        val arr = IntArray(lm.spanCount)
        lm.findLastVisibleItemPositions(arr)
        // The largest of the per-span last positions is taken. [7, 9] gives 9.
        arr.maxOrNull() ?: RecyclerView.NO_POSITION
    }
    is GridLayoutManager -> lm.findLastVisibleItemPosition()
    else -> RecyclerView.NO_POSITION
}

/**
 * 短提示
 * @receiver Context
 * @param charSequence CharSequence
 */
fun Context.toast2(charSequence: CharSequence) {
    val toast = Toast(this)
    toast.run {
        // The toast sits at the top centre, pushed down by 90 dp converted through dp2px.
        setGravity(Gravity.TOP or Gravity.CENTER, 0, dp2px(90))
        val v = LayoutInflater.from(this@toast2).inflate(R.layout.toast2_layout, null, false)
        val textView = v.findViewById<TextView>(R.id.toastTextView)
        textView.text = charSequence
        view = v
        duration = Toast.LENGTH_SHORT
        // If showing the custom-view toast throws, a plain system toast with the same text is
        // shown instead.
        try {
            show()
        } catch (e: Exception) {
            Toast.makeText(this@toast2, charSequence, Toast.LENGTH_SHORT).show()
        }
    }
}

fun Fragment.toast2(charSequence: CharSequence) {
    // context!! throws when the fragment is detached.
    context!!.toast2(charSequence)
}

/**
 * 返回一個Activity管理器
 * @receiver Context
 * @return ActivityManager
 */
val Context.activityManager
    get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

/**
 * 判斷当前resources是否为纵屏
 * @receiver Context
 * @return Boolean
 */
fun Context.isPortrait() = this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * 判斷当前resources是否为纵屏
 * @receiver Fragment
 * @return Boolean
 */
fun Fragment.isPortrait() = this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

/**
 * The getter needs its own JVM name because it would otherwise compile to the same static
 * signature as Fragment.isPortrait().
 */
val Fragment.isPortrait @JvmName("isPortraitProperty") get() = isPortrait()

/**
 * Renamed because it would otherwise compile to the same static isPortrait(Context) signature as
 * the Context.isPortrait() extension.
 */
@JvmName("isPortraitOf")
fun isPortrait(context: Context) = context.isPortrait()
