/*
 * Formats a colour's low 24 bits as "#rrggbb", dropping any alpha.
 */
package engine.core.color

object ColorUtils {
    /**
     * 0xff8000 gives "#ff8000".
     */
    @JvmStatic
    fun toHexString(color: Int): String = String.format("#%06x", color and 0xffffff)
}
