/*
 * Extension helpers that dispose a Disposable while tolerating null or already-disposed values,
 * and that wire Observable subscriptions through SubscribeBuilder, either returning the builder or
 * finishing it with done().
 */
package com.lanvalin.util

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

fun Disposable?.disposeChecked() {
    if (this == null) return
    if (isDisposed) return
    dispose()
}

fun <T : Any> Observable<T>.start(block: (T) -> Unit): SubscribeBuilder<T> {
    val builder = SubscribeBuilder(this)
    builder.next(block)
    return builder
}

fun <T : Any> Observable<T>.next(block: (T) -> Unit) {
    SubscribeBuilder(this).apply {
        next(block)
        done()
    }
}

fun <T : Any> Observable<T>.once(block: (T) -> Unit) {
    val builder = SubscribeBuilder(this)
    fun dispose() {
        builder.disposable?.apply {
            if (!isDisposed) this.dispose()
        }
    }
    // The disposable is captured here so the next and complete handlers can end the subscription
    // after a single item.
    builder.subscribe { builder.disposable = it }
    builder.complete { dispose() }
    builder.next { block(it); dispose() }
    builder.done()
}
