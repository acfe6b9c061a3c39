/*
 * Checks the app's GL helpers against a GLES20 shadow that records calls in static maps and lists.
 * Each test clears the record first and then reads what GlTexture, QuadMesh, Vector2 and Vector4
 * left in it.
 */
package app.gl

import android.opengl.GLES20
import java.nio.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowGLES20

/** Records the GL calls the tests check; ShadowGLES20 still gives ids and link status. */
@Implements(GLES20::class)
class ShadowGles : ShadowGLES20() {
    companion object {
        var maxAnisotropy = 16f
        var unit = 0
        val names = ArrayList<String>()
        val uniforms = hashMapOf<String, FloatArray>()
        val bound = hashMapOf<Int, Int>()
        val params = hashMapOf<Int, Float>()
        val attribs = hashMapOf<Int, FloatArray>()
        val draws = ArrayList<List<Int>>()
        val deleted = ArrayList<Int>()

        fun reset() {
            maxAnisotropy = 16f
            listOf(names, draws, deleted).forEach { it.clear() }
            listOf(uniforms, bound, params, attribs).forEach { it.clear() }
        }

        /**
         * The location indexes names, so each value is kept under the uniform's name, copied away
         * from the caller's array.
         */
        private fun set(l: Int, v: FloatArray) { uniforms[names[l]] = v.copyOf() }

        /**
         * Hands out locations 0, 1, 2 in the order they are asked for.
         */
        @Implementation @JvmStatic fun glGetUniformLocation(p: Int, name: String) = names.size.also { names += name }
        @Implementation @JvmStatic fun glUniform1f(l: Int, v: Float) = set(l, floatArrayOf(v))
        @Implementation @JvmStatic fun glUniform2fv(l: Int, c: Int, v: FloatArray, o: Int) = set(l, v)
        @Implementation @JvmStatic fun glUniform4fv(l: Int, c: Int, v: FloatArray, o: Int) = set(l, v)
        @Implementation @JvmStatic fun glActiveTexture(u: Int) { unit = u - GLES20.GL_TEXTURE0 }
        @Implementation @JvmStatic fun glBindTexture(t: Int, id: Int) { bound[unit] = id }
        @Implementation @JvmStatic fun glGetFloatv(p: Int, v: FloatArray, o: Int) { v[o] = maxAnisotropy }
        @Implementation @JvmStatic fun glTexParameterf(t: Int, p: Int, v: Float) { params[p] = v }
        @Implementation @JvmStatic fun glTexParameteri(t: Int, p: Int, v: Int) { params[p] = v.toFloat() }
        @Implementation @JvmStatic fun glDrawArrays(m: Int, f: Int, n: Int) { draws += listOf(m, f, n) }
        @Implementation @JvmStatic fun glDeleteTextures(n: Int, ids: IntArray, o: Int) { deleted += ids[o] }
        @Implementation @JvmStatic fun glVertexAttribPointer(i: Int, s: Int, t: Int, n: Boolean, st: Int, b: Buffer) {
            // Copies the floats from the buffer's position to its limit, through a duplicate so
            // the caller's position stays where it was.
            val d = (b as FloatBuffer).duplicate()
            attribs[i] = FloatArray(d.remaining()).also { d.get(it) }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGles::class])
class GlHelpersTest {
    @Before
    fun reset() = ShadowGles.reset()

    @Test
    fun glTextureUploadsOrLeavesIdZero() {
        val context = RuntimeEnvironment.getApplication()
        ShadowGles.maxAnisotropy = 4f
        val texture = GlTexture(context, "textures/normal1.png", true, true, true)
        // The parameter recorded as 4 is the anisotropy limit set above, passed on unchanged.
        assertEquals(mapOf(10240 to 9729f, 10241 to 9987f, 34046 to 4f, 10242 to 33071f, 10243 to 33071f), ShadowGles.params)
        texture.bind(2)
        texture.dispose()
        // Disposing deletes the same id that bind placed on unit 2.
        assertEquals(listOf(ShadowGles.bound[2]), ShadowGles.deleted)
        GlTexture(context, "textures/missing.png", true, true, true).bind(1)
        // A missing file leaves the texture's id at 0, which bind still binds.
        assertEquals(0, ShadowGles.bound[1])
    }

    @Test
    fun quadMeshDrawsStripEachTime() {
        val quad = QuadMesh()
        quad.draw(0f, 0f, 1f, 1f)
        quad.draw(10f, 20f, 30f, 40f)
        // draw(10, 20, 30, 40) reads as x, y, width, height, giving corners (10, 20), (40, 20),
        // (10, 60) and (40, 60), each with 0 or 1 texture coordinates.
        val strip = floatArrayOf(10f, 20f, 0f, 0f, 40f, 20f, 1f, 0f, 10f, 60f, 0f, 1f, 40f, 60f, 1f, 1f)
        // Only the second draw's data remains, since each draw sends its vertices again; attribute
        // 1 starts two floats into the same data.
        assertArrayEquals(strip, ShadowGles.attribs[0], 0f)
        assertArrayEquals(strip.copyOfRange(2, 16), ShadowGles.attribs[1], 0f)
        assertEquals(listOf(5, 0, 4), ShadowGles.draws.last())
    }

    @Test
    fun vector2MakesNewVector4AddsInPlace() {
        val v = Vector2(1f, 2f)
        // v still holds (1, 2) after rotate and scale, so both return new vectors; rotating (1, 2)
        // by 90 degrees gives (-2, 1).
        val made = v.rotate(90f).values + v.scale(3f).values + v.values
        assertArrayEquals(floatArrayOf(-2f, 1f, 3f, 6f, 1f, 2f), made, 1e-6f)
        val w = Vector4(1f, 2f, 3f, 4f)
        // add returns the receiver, adding the first vector to x and y and the second to z and w.
        assertSame(w, w.add(Vector2(10f, 20f), Vector2(30f, 40f)))
        assertArrayEquals(floatArrayOf(11f, 22f, 33f, 44f), w.values, 0f)
    }
}
