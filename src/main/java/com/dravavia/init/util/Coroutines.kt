package com.dravavia.init.util

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * 协程扩展
 *
 * */

private val exceptionHandler: CoroutineContext = CoroutineExceptionHandler { _, _ -> }

/**
 * UI线程
 * */
val ui: CoroutineContext = Dispatchers.Main

/**
 * 后台线程
 * */
val background: CoroutineContext = Dispatchers.Default

/**
 * IO线程
 * */
val io: CoroutineContext = Dispatchers.IO

/**
 * GlobalScope ties the task to no lifecycle; the caller must cancel the returned Deferred.
 */
fun <T> executeAsync(
    context: CoroutineContext = io,
    task: suspend CoroutineScope.() -> T
): Deferred<T> {
    return GlobalScope.async(context, block = task)
}

fun <T> Deferred<T>.executeSync(uiTask: suspend CoroutineScope.() -> T): Job {
    // Starts uiTask on the main dispatcher in GlobalScope once this Deferred is done, and returns
    // its Job.
    return GlobalScope.launch(ui) { this@executeSync.join(); uiTask() }
}
