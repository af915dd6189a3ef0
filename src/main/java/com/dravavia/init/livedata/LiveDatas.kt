package com.dravavia.init.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations

fun <X, Y> LiveData<X>.map(function: (X) -> Y): LiveData<Y> = Transformations.map(this) { function(it) }

/**
 * The lists of all [sources] joined in their order; it changes whenever one of them does, and a
 * source without a value yet counts as empty.
 */
fun <T> mergeList(sources: List<LiveData<List<T>>>): LiveData<List<T>> {
    val merged = MediatorLiveData<List<T>>()
    sources.forEach { source ->
        merged.addSource(source) { merged.value = sources.flatMap { it.value ?: emptyList() } }
    }
    return merged
}
