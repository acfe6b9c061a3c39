/*
 * Equality that counts two nulls as equal, callable statically from Java.
 */
package rs.lib.util

object StringUtils {
    @JvmStatic
    fun equals(a: String?, b: String?): Boolean = a == b
}
