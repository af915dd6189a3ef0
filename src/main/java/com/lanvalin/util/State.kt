/*
 * Inline value class that names three view states by fixed integer codes.
 */
package com.lanvalin.util

inline class State(val value: Int) {
	companion object {
		val EXPANDED = State(0x00)

		val COLLAPSED = State(0x01)

		val IDLE = State(0x02)
	}
}
