package com.dravavia.init.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import androidx.fragment.app.Fragment

/**
 * A fragment without a view that starts one request for its host and hands the answer to a callback,
 * then removes itself.
 */
class ResultFragment : Fragment() {

    internal var onResult: ((Int, Intent?) -> Unit)? = null
    internal var onPermissions: ((Boolean) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onResult?.invoke(resultCode, data)
        remove()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        onPermissions?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        remove()
    }

    private fun remove() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}

private fun Fragment.resultFragment() = ResultFragment().also {
    childFragmentManager.beginTransaction().add(it, null).commitNow()
}

/**
 * Starts [intent] and calls [callback] with the result code and data it finishes with.
 */
fun Fragment.startActivityForResult(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) {
    resultFragment().apply { onResult = callback }.startActivityForResult(intent, 1)
}

/**
 * Asks for the [permissions] not granted yet and calls [callback] with whether all are granted.
 */
fun Fragment.requestPermissions(permissions: Array<String>, callback: (granted: Boolean) -> Unit) {
    val missing = checkRequestPermissions(*permissions)
    if (missing.isEmpty()) {
        callback(true)
    } else {
        resultFragment().apply { onPermissions = callback }.requestPermissions(missing, 1)
    }
}

@JvmName("requestPermissionsOf")
fun requestPermissions(fragment: Fragment, permissions: Array<String>, callback: (granted: Boolean) -> Unit) =
    fragment.requestPermissions(permissions, callback)

/**
 * Asks the media scanner to add the file at [path], of type [mimeType], to the media store.
 */
fun Context.scanFile(path: String, mimeType: String) {
    MediaScannerConnection.scanFile(this, arrayOf(path), arrayOf(mimeType), null)
}

@JvmName("scanFileOf")
fun scanFile(context: Context, path: String, mimeType: String) = context.scanFile(path, mimeType)
