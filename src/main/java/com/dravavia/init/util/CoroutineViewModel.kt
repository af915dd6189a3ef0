/*
 * Base ViewModel whose coroutines all run as children of parentJob. onCleared cancels that job,
 * which stops any work still running from execute. execute runs on the package-level io context by
 * default. A context passed to async replaces the Main dispatcher but keeps parentJob as the
 * parent.
 */
package com.dravavia.init.util

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

open class CoroutineViewModel : AndroidViewModel {

    private var parentJob = Job()

    private val coroutineContext: CoroutineContext get() = parentJob + Dispatchers.Main

    private val scope: CoroutineScope = CoroutineScope(coroutineContext)

    constructor(application: Application) : super(application)

    override fun onCleared() {
        super.onCleared()
        parentJob.cancel()
    }

    fun <T> execute(
        context: CoroutineContext = io,
        task: suspend CoroutineScope.() -> T
    ): Deferred<T> {
        return scope.async(context, block = task)
    }
}
