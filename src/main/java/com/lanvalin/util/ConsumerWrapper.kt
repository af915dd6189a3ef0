/*
 * Adapts a Kotlin one-argument lambda to RxJava's Consumer, returning its Unit result.
 */
package com.lanvalin.util

import io.reactivex.functions.Consumer

internal class ConsumerWrapper(private val function: Function1<Any?, Unit>): Consumer<Any?> {
  override fun accept(t: Any?) = function.invoke(t)
}
