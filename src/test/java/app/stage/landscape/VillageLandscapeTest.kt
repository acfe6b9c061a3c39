/*
 * Builds the default landscape at density 2 and checks the village's wind model, parallax
 * settings, part tree and part settings. It then checks that the wind plays only between resume
 * and pause and is disposed on destroy.
 */
package app.stage.landscape

import android.content.Intent
import app.MainActivity
import app.landscape.planes.PlanesPart
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.Config
import yo.lib.gl.stage.landscape.LandPart
import yo.lib.gl.stage.landscape.parts.*
import yo.lib.gl.stage.sky.ClassicSkyPart
import yo.lib.gl.stage.util.DynamicWindModel

@RunWith(RobolectricTestRunner::class)
class VillageLandscapeTest {
    @Test
    @Config(qualifiers = "xhdpi") // vector scale 2
    fun startBuildsVillageWhoseWindFollowsContentPlay() {
        // Only create has run, so the wind is not playing yet.
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent()).create()
        val l = c.get().landscape as VillageLandscape
        // windModel is private, so it is read by reflection.
        val wind = VillageLandscape::class.java.getDeclaredField("windModel").apply { isAccessible = true }.get(l) as DynamicWindModel
        assertFalse(wind.isPlay)
        assertSame(l.stageModel, wind.stageModel)
        val v = l.view
        // At density 2 the two radii come from a vector of (30, 18).
        assertEquals(listOf(60f, 36f, 1f, 500f), listOf(v.landParallaxRadius.x, v.landParallaxRadius.y, v.parallaxFocalLength, v.parallaxDistanceToLand))
        val (sky, land) = v.rootPart.children
        assertTrue(sky is ClassicSkyPart && land is LandPart && land.children[1] === l.flowers)
        // The land part's first child holds the scene parts in the order checked below.
        val book = land.children[0].children
        assertEquals("balloons sprites tree house fenceFront fenceBack ground pond birds airplanes", book.joinToString(" ") { it.name!! })
        assertEquals(1344f, l.balloons.groundLevel, 0f)
        assertTrue((book[6] as AirCoveredPart).snowInWinter)
        assertEquals(125f, (book[8] as BirdsPart).takeIf { it.birdType == "crow" }!!.vectorHeight, 0f)
        val p = book[9] as PlanesPart
        // The same ranges PlanePartTest checks each plane against.
        assertEquals(listOf(500f, 628f, 1200f, 2000f), listOf(p.yRange.start, p.yRange.end, p.distanceRange.start, p.distanceRange.end))
        assertEquals(-160f, l.flowers.vectorVerticalShift, 0f)
        assertEquals("clip/stage/foreground/burdocks", l.flowers.assetsDir)
        c.start().resume()
        assertTrue(wind.isPlay)
        c.pause()
        assertFalse(wind.isPlay)
        c.stop().destroy()
        assertTrue(wind.isDisposed)
    }
}
