/*
 * Runs MainActivity under Robolectric with a landscape manifest in a temporary directory and
 * checks what the water layer sends to GL. ShadowGles records uniforms, parameters, bindings,
 * draws and deletions. Each test calls start first, which clears those records, so every assertion
 * sees only its own run. The sky tests also read app log lines that mention isShining.
 */
package yo.lib.gl.effects.water

import android.content.Intent
import app.MainActivity
import app.gl.ShadowGles
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.Config
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
// WaterLayer instrumented so that its clock is the test's
@Config(shadows = [ShadowGles::class], instrumentedPackages = ["yo.lib.gl.effects.water.real"])
class WaterLayerTest {
    // Starts with a comma so it can be appended after horizonLevel inside the manifest object, and
    // start("") gives a manifest with no water block.
    private val water = ""","water":{"normals":"normal0","color":[0.2,0.3,0.4,1],"mask_aabb":[0,500,960,960],""" +
        """"cam_y":1.5,"angle_x":10,"angle_z":20,"bias_y":0.1}"""
    private val u = ShadowGles.uniforms

    // Resets the GL records, writes the manifest, launches the activity with the directory in the
    // intent, then creates a 960x540 surface and draws one frame.
    private fun start(water: String) = ShadowGles.reset().let {
        val dir = Files.createTempDirectory("lake").toFile()
        File(dir, "manifest.json").writeText("""{"name":"Lake","width":960,"height":960,"horizonLevel":500$water}""")
        val intent = Intent().putExtra(MainActivity.EXTRA_LANDSCAPE, dir.path)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also {
            it.get().renderer.run { onSurfaceCreated(null, null); onSurfaceChanged(null, 960, 540); onDrawFrame(null) }
        }
    }

    private fun skyLog() = ShadowLog.getLogsForTag("app").map { it.msg }.filter { "isShining" in it }

    @Test
    fun startRendersWaterFromManifest() {
        start(water)
        // Concatenates the uniform arrays in this fixed order so one comparison covers all of
        // them, and the resolution uniform ends the list as 960, 540.
        val set = listOf("params", "params2", "params3", "params4", "color", "resolution").flatMap { u[it]!!.asList() }
        val expected = floatArrayOf(1.5f, 10f, 20f, 0.1f, 1f, 0.1f, 0.075f, 0.6f, 0.85f, 2.25f, 0.4f, 0.07f,
            0.4f, 0f, 0f, 0f, 0.2f, 0.3f, 0.4f, 1f, 960f, 540f)
        assertArrayEquals(expected, set.toFloatArray(), 1e-6f)
        assertEquals(8f, ShadowGles.params[34046])
        // Exactly one draw call is recorded for the first frame.
        assertEquals(listOf(5, 0, 4), ShadowGles.draws.single())
    }

    @Test
    fun renderWrapsTimeOffsetsAndFrames() {
        val activity = start(water).get()
        // The clock moves 207.9 seconds before the second frame, which is the value the time
        // arithmetic below is built on.
        ShadowSystemClock.advanceBy(Duration.ofMillis(207_900))
        activity.renderer.onDrawFrame(null)
        // time 0.07 * 207.9, 0.0096 * 207.9 = 1.9958: frame index 127.47; offsets 143.654, 28.156
        assertArrayEquals(floatArrayOf(0.553f, 0.99584f, 8.654f, 0f, 0.156f, 0f, 0.4675f),
            (u["time"]!! + u["offset"]!! + u["geo_frame_time"]!!), 1e-3f)
        // The names in entries 3 and 4 of bound are checked relative to the name in entry 2, so
        // the test does not depend on which absolute names GL handed out.
        val ripple = ShadowGles.bound[2]!!
        assertEquals(listOf(ripple + 64, ripple + 1), listOf(ShadowGles.bound[3], ShadowGles.bound[4]))
    }

    @Test
    fun skyReflectsSunOrMoonUntilRemoved() {
        val controller = start(water)
        // A new intent sets the sun 30 degrees below the horizon, and both logged sky states must
        // report the same air color with isShining true.
        controller.newIntent(Intent().putExtra(MainActivity.EXTRA_SUN_ELEVATION, -30f))
        assertTrue(skyLog().all { "airColor=#c0d0e0" in it && "isShining=true" in it } && skyLog().size == 2)
        controller.destroy()
        assertEquals(65, ShadowGles.deleted.size)
        // After destroy, a sun change adds no log line, so the count stays at 2.
        controller.get().landscape.stageModel.setSunElevation(10f)
        assertEquals(2, skyLog().size)
    }

    @Test
    fun noWaterInfoNoWaterLayer() {
        // With no water block in the manifest, the view has no water layer and nothing is drawn.
        assertNull(start("").get().landscape.view.waterLayer)
        assertTrue(ShadowGles.draws.isEmpty())
    }
}
