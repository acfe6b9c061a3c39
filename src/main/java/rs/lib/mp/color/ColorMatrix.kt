package rs.lib.mp.color

/**
 * A 4x5 colour matrix in rows of (r, g, b, a, offset); offsets are in 0..1 units.
 */
class ColorMatrix(private val values: FloatArray = IDENTITY) {

    /**
     * A fresh copy, so the caller may change it.
     */
    fun toArray(): FloatArray = values.copyOf()

    companion object {
        private val IDENTITY = floatArrayOf(1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)

        /**
         * Scales the colour channels by the channels of rgb, e.g. 0xff0000 keeps red alone.
         */
        fun setTint(m: FloatArray, rgb: Int) {
            IDENTITY.copyInto(m)
            m[0] = (rgb shr 16 and 0xff) / 255f
            m[6] = (rgb shr 8 and 0xff) / 255f
            m[12] = (rgb and 0xff) / 255f
        }

        /**
         * Makes m the transform that applies m first, then other.
         */
        fun multiply(m: FloatArray, other: FloatArray) {
            val result = FloatArray(20)
            for (row in 0 until 4) {
                for (col in 0 until 5) {
                    var sum = if (col == 4) other[row * 5 + 4] else 0f
                    for (k in 0 until 4) sum += other[row * 5 + k] * m[k * 5 + col]
                    result[row * 5 + col] = sum
                }
            }
            result.copyInto(m)
        }
    }
}
