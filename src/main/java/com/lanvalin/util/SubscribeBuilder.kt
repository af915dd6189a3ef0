/*
 * Builds one RxJava subscription in steps: next, complete and subscribe each store one wrapped
 * callback, and a later call replaces the earlier one. done() then subscribes with whatever was
 * stored and fills each gap with RxJava's no-op consumer or action. No error callback can be
 * given, so errors go to Functions.ON_ERROR_MISSING. Callbacks set after done() do not reach that
 * subscription.
 */
package com.lanvalin.util

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions

/**
 * Collects the callbacks of one subscription to [observable]; done() subscribes with them.
 */
class SubscribeBuilder<T : Any>(private val observable: Observable<T>) {

    /**
     * Holds the subscription made by the last done() call, and stays null before done() runs.
     */
    var disposable: Disposable? = null

    private var onNext: ConsumerWrapper? = null
    private var onComplete: ActionWrapper? = null
    private var onSubscribe: ConsumerWrapper? = null

    @Suppress("UNCHECKED_CAST")
    fun next(block: (T) -> Unit) {
        onNext = ConsumerWrapper { block(it as T) }
    }

    fun complete(block: () -> Unit) {
        onComplete = ActionWrapper(block)
    }

    fun subscribe(block: (Disposable) -> Unit) {
        onSubscribe = ConsumerWrapper { block(it as Disposable) }
    }

    fun done(): Disposable = observable.subscribe(
        onNext ?: Functions.emptyConsumer(),
        Functions.ON_ERROR_MISSING,
        onComplete ?: Functions.EMPTY_ACTION,
        onSubscribe ?: Functions.emptyConsumer()
    ).also { disposable = it }
}
