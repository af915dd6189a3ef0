/*
 * Shortcuts for lazy delegates: NONE takes no lock, while PUBLICATION may run the initializer
 * concurrently but keeps the first stored value.
 */
package com.lanvalin.util

fun <T> lazyNone(initializer: () -> T): Lazy<T> {
	return lazy(LazyThreadSafetyMode.NONE, initializer)
}

fun <T> lazyPublic(initializer: () -> T): Lazy<T> {
	return lazy(LazyThreadSafetyMode.PUBLICATION, initializer)
}
