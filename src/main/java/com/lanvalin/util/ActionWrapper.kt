/*
 * Adapts a Kotlin no-argument lambda to the RxJava Action interface.
 */
package com.lanvalin.util

import io.reactivex.functions.Action

internal class ActionWrapper(private val function: () -> Unit): Action {

  override fun run() {
    function()
  }
}
