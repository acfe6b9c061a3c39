/*
 * Writes exceptions and warnings to Android's log under the tag "app"; info uses the tag the
 * caller gives.
 */
package base.lib

import android.util.Log

object Logger {
    private const val TAG = "app"

    @JvmStatic
    fun exception(e: Throwable) {
        Log.e(TAG, e.toString(), e)
    }

    @JvmStatic
    fun warning(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }
}
