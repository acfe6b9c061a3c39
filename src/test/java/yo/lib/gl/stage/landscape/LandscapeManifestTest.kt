/*
 * Tests how LandscapeManifest reads and writes JSON, including its orientation entries and water
 * settings. Index 1 holds the portrait entry and index 2 the landscape entry. Sizes and pivot.x
 * are kept as rounded whole numbers. Bad text leaves the manifest as it was and logs an error.
 * Water settings are checked twice, once as read from the manifest and once after a LandscapeView
 * fills in its defaults.
 */
package yo.lib.gl.stage.landscape

import android.graphics.RectF
import base.lib.geom.Size
import java.io.ByteArrayOutputStream
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.Platform
import rs.lib.mp.geom.Point
import yo.lib.gl.stage.model.YoStageModel

@RunWith(RobolectricTestRunner::class)
class LandscapeManifestTest {
    /**
     * Supplies the mask and the four-part color, which every water block needs to parse.
     */
    private val box = "mask_aabb:[1,2,3,4], color:[0.1,0.2,0.3,0.4]"
    private fun read(t: String) = LandscapeManifest().apply { deserialize(t) }
    private fun water(w: String) = read("{name:N, water:{$w}}").defaultView.waterInfo!!
    /**
     * Builds an orientation entry with pivot.y fixed at 1.
     */
    private fun orient(x: Float, w: Float, h: Float = 0f) = LandscapeManifest.OrientationInfo()
        .apply { pivot = Point(x, 1f); undisclosedSize = Size().also { it.width = w; it.height = h } }
    private fun sizes(o: LandscapeManifest.OrientationInfo?) =
        o!!.run { listOf(pivot.x, pivot.y, undisclosedSize.width, undisclosedSize.height) }

    @Test
    fun readsManifestFromStreamAndString() {
        val m = LandscapeManifest.loadJson(("{name:Lake, width:800, views:[{id:a, width:5}, {id:b}]," +
            " portrait:{pivot:{x:42, y:96}, undisclosedSize:{width:100.4, height:12.6}}}").byteInputStream())
        // The views list starts with a default view that has a null id and takes the top-level
        // width of 800, followed by a and b, and type defaults to picture.
        assertEquals(listOf("Lake", "picture", null, "a", "b", 800f, 5f), listOf(m.name, m.type) +
            m.views.map { it.id } + m.views.take(2).map { it.width })
        // Values are rounded to whole numbers, so 100.4 becomes 100 and 12.6 becomes 13.
        assertEquals(listOf(42f, 96f, 100f, 13f), sizes(m.getOrientationInfo(1)))
        // Calling deserialize again replaces the earlier content, and the views list drops back to
        // the default view alone.
        m.deserialize("{name:Town, type:plugin, version:3, portrait:{undisclosedSize:{height:5}}, landscape:{pivot:{y:7}}}")
        assertEquals(listOf("Town", "plugin", 3, 1, 1), listOf(m.name, m.type, m.version, m.formatVersion, m.views.size))
        // A portrait size that has only a height reads as null, while a landscape entry with only
        // pivot.y gets 0 for its other values.
        assertNull(m.getOrientationInfo(1))
        assertEquals(listOf(0f, 7f, 0f, 0f), sizes(m.getOrientationInfo(2)))
        // Broken text and a top-level array are logged as errors and leave the fields unchanged.
        m.deserialize("{name:")
        m.deserialize("[1]")
        assertEquals("Town", m.name)
        assertTrue(ShadowLog.getLogsForTag("app").any { it.type == android.util.Log.ERROR })
        assertNull(LandscapeManifest.loadJson("oops".byteInputStream()).name)
        // A manifest without a name throws while it is read.
        assertThrows(NullPointerException::class.java) { read("{type:plugin}") }
    }

    @Test
    fun writesAndReadsBack() {
        val m = read("{name:P, type:t, version:4, allowPublish:true, panDown:false, width:96, height:64, horizonLevel:50}")
        m.setOrientationInfo(1, orient(10.4f, 12.6f, 3f))
        val out = ByteArrayOutputStream().also { m.saveJson(it) }
        // saveJson writes exactly the text that serializeToString returns.
        assertEquals(m.serializeToString(), "$out")
        assertTrue("$out".contains("\"id\":\"#missing-on-purpose\""))
        val b = LandscapeManifest.loadJson(out.toByteArray().inputStream())
        assertEquals(listOf("P", "t", 4, 1, true, false), listOf(b.name, b.type, b.version, b.formatVersion,
            b.isPublishingAllowed, b.isPanDownAllowed))
        assertEquals(listOf(96f, 64f, 50f), b.defaultView.run { listOf(width, height, horizonLevel) })
        // pivot.x 10.4 rounds to 10 and width 12.6 rounds to 13 after the round trip, and an unset
        // landscape entry stays null.
        assertEquals(listOf(10f, 1f, 13f, 3f), sizes(b.getOrientationInfo(1)))
        assertNull(b.getOrientationInfo(2))
        m.setOrientationInfo(2, orient(1f, Float.NaN))
        // A NaN width makes serialization fail with this message.
        assertEquals("width missing", assertThrows(RuntimeException::class.java) { m.serializeToString() }.message)
    }

    @Test
    fun orientationRules() {
        val m = LandscapeManifest()
        val p = orient(10.4f, 5f)
        // One entry object can fill both slots, and only indexes 1 and 2 are accepted.
        m.setOrientationInfo(1, p)
        m.setOrientationInfo(2, p)
        assertSame(p, m.getOrientationInfo(2))
        assertThrows(IllegalArgumentException::class.java) { m.getOrientationInfo(0) }
        assertThrows(IllegalArgumentException::class.java) { m.setOrientationInfo(3, p) }
        m.resetDisplayModeParams()
        assertNull(m.getOrientationInfo(1) ?: m.getOrientationInfo(2))
        // copy returns a new object that is equal to the original but shares the same pivot
        // instance.
        val c = p.copy()!!
        assertTrue(c !== p && c == p && c.pivot === p.pivot)
        // Equality compares rounded values: 9.6 and 5.4 round to 10 and 5 like 10.4 and 5 do, 10.6
        // rounds to 11, and a height of 1 differs from 0.
        assertEquals(p, orient(9.6f, 5.4f))
        assertNotEquals(p, orient(10.6f, 5f))
        assertNotEquals(p, orient(10f, 5f, 1f))
    }

    @Test
    fun viewShowsWaterSettings() {
        // A LandscapeView is built here, and it needs the platform context set first.
        Platform.context = RuntimeEnvironment.getApplication()
        fun viewWater(t: String) = LandscapeView(Landscape().also {
            it.info = LandscapeInfo("p").apply { manifest = read(t) }; it.stageModel = YoStageModel()
        }).info.manifest.waterInfo
        val a = viewWater("{name:A, water:{normals:\"x/normal0.png\", dir_z:3, $box}}")!!
        // When the view is built, a normals path ending in normal0.png becomes
        // textures/normal02.png, and opacity and wave height take the values shown.
        assertEquals(listOf("textures/normal02.png", 0.5f, 0.05f), listOf(a.normals, a.opacity, a.waveHeight))
        assertArrayEquals(floatArrayOf(0.1f, 0.2f, 0.3f, 0.4f), a.color, 0f)
        assertEquals(RectF(1f, 2f, 3f, 4f), a.maskAabb)
        val b = viewWater("{name:B, water:{normals:\"n/normal1.png\", $box}}")!!
        assertEquals(listOf("n/normal1.png", 0.9f, 0.2f, 0.5f), listOf(b.normals, b.opacity, b.fresnelF0, b.windSpeed))
        // A water block with no color fails with IllegalStateException while the manifest is read.
        assertThrows(IllegalStateException::class.java) { read("{name:D, water:{normals:normal0, mask_aabb:[1,2,3,4]}}") }
    }

    @Test
    fun waterRules() {
        val w = water("normals:normal0, dir_z:2.9, $box")
        // Reading the manifest alone turns the bare name normal0 into textures/normal0.png, and
        // with dir_z 2.9 camY reads as 2.
        assertEquals(listOf("textures/normal0.png", 2f), listOf(w.normals, w.camY))
        val o = water("normals:sea, $box")
        // Other normals names are kept as written, and opacity is still 0 because no view has
        // filled it in yet.
        assertEquals(listOf("sea", 1f, 0f, 0.1f), listOf(o.normals, o.dirZ, o.opacity, o.lfWaveFrequency))
        // A three-value color fails on its index, missing normals throws NullPointerException, and
        // a missing mask throws IllegalStateException.
        assertThrows(IndexOutOfBoundsException::class.java) { water("normals:n, color:[1,2,3], mask_aabb:[1,2,3,4]") }
        assertThrows(NullPointerException::class.java) { water(box) }
        assertThrows(IllegalStateException::class.java) { water("normals:n, color:[1,2,3,4]") }
    }
}
