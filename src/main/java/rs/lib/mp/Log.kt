/*
 * Writes info and debug messages to Android's log under the tag "app".
 */
package rs.lib.mp

object Log {
    private const val TAG = "app"

    @JvmStatic
    fun i(message: String) {
        android.util.Log.i(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        android.util.Log.d(TAG, message)
    }
}
