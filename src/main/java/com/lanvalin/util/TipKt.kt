/*
 * Creates, shows and returns a Tip for an Activity or Fragment; the Fragment form throws if
 * unattached.
 */
@file:JvmName("TipKt")

package com.lanvalin.util

import android.app.Activity
import androidx.fragment.app.Fragment

fun Activity.showTip(msg: CharSequence): Tip {
    val tip = Tip(this, msg)
    tip.show()
    return tip
}

fun Fragment.showTip(msg: CharSequence): Tip {
    val tip = Tip(this.activity!!, msg)
    tip.show()
    return tip
}
