/*
 * Starts activity type T from an Activity or Fragment through an explicit Intent built from its
 * reified class.
 */
package com.lanvalin.util

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

inline fun <reified T : Activity>Activity.startActivity() {
  this.startActivity(Intent(this, T::class.java))
}

inline fun <reified T : Activity> Fragment.startActivity() {
  this.startActivity(Intent(this.context, T::class.java))
}
