/*
 * Drives MainActivity under Robolectric with a chosen sun elevation, calling the renderer by hand
 * with the system clock moved before each frame. The tests then find the airplanes part and its
 * single plane to check motion, lights, colour, entry sides and lifecycle. Blinking is switched
 * off before each test, and its settings are restored after. The getters go through the activity
 * on every call, so they see the current plane after a replacement.
 */
package app.landscape.planes

import android.content.Intent
import app.MainActivity
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import rs.lib.LibConfig
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.gl.stage.landscape.LandscapePart

@RunWith(RobolectricTestRunner::class)
class PlanePartTest {
    private lateinit var c: ActivityController<MainActivity>
    private val model get() = c.get().landscape.stageModel
    private val planes get() = c.get().landscape.view.rootPart.find("airplanes") as PlanesPart
    /**
     * Null unless the planes part holds exactly one plane.
     */
    private val plane get() = planes.find("planes")!!.children.singleOrNull() as PlanePart?

    @Before fun noBlink() { LibConfig.disabled = true }
    @After fun restore() { LibConfig.disabled = false; LibConfig.periodMs = 1 }

    private fun start(sun: Float) {
        c = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("sunElevation", sun)).setup()
        c.get().renderer.run { onSurfaceCreated(null, null); onSurfaceChanged(null, 960, 960) }
    }

    private fun frame(ms: Long = 100) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        c.get().renderer.onDrawFrame(null)
    }

    /**
     * Depth-first search by name, checking the part itself before its children.
     */
    private fun LandscapePart.find(n: String): LandscapePart? = if (name == n) this else children.firstNotNullOfOrNull { it.find(n) }
    /**
     * Follows child names from the actor's content; a missing name throws.
     */
    private fun PlanePart.dob(vararg path: String) = path.fold(actor.content) { d, n -> d.getChildByName(n)!! }
    private fun PlanePart.lights() = listOf("topLight_mc", "tailSpot_mc", "cabinLight_mc", "closeWingLight_mc").map { dob(it).isVisible }
    /**
     * True when one 100 ms frame changes the plane's x.
     */
    private fun moves(): Boolean = plane!!.actor.x.let { x -> frame(); x != plane!!.actor.x }

    @Test
    fun nightStartFliesPlaneWithLightsOn() {
        // -10 degrees is below -6, so the stage is dark for people.
        start(-10f)
        frame(); frame()
        val p = plane!!
        assertSame(planes.contentContainer, p.actor.parent)
        assertTrue(moves())
        assertEquals(List(4) { true }, p.lights())
        assertFalse(p.dob("tailSpot_mc", "light_mc").isVisible || p.dob("tailSpot_mc", "mask_mc").isVisible)
    }

    @Test
    fun lightsFollowStageModelLightFlipSideAndWallClock() {
        start(20f)
        frame()
        val p = plane!!
        assertEquals(List(4) { false }, p.lights())
        model.setSunElevation(-10f)
        // No frame is drawn here: setSunElevation dispatches the light change at once, and the
        // lights switch within that call.
        assertEquals(List(4) { true }, p.lights())
        // lamps keep full light at night, hazed by 200 m of 20 km
        for (n in listOf("cabinLight_mc", "topLight_mc")) assertEquals(n, .99f, p.dob(n).colorTransform!![0], 1e-4f)
        for (flip in listOf(!p.actor.isFlipX, p.actor.isFlipX)) {
            p.actor.isFlipX = flip // wing light red when flipped, else green
            val m = p.dob("closeWingLight_mc").colorTransform!!
            // Indices 0, 6 and 12 are each colour's own-channel factor in the rows of five that
            // findColorTransform fills.
            assertArrayEquals(if (flip) floatArrayOf(.99f, 0f, 0f) else floatArrayOf(0f, .99f, 0f), floatArrayOf(m[0], m[6], m[12]), 1e-4f)
        }
        model.setSunElevation(20f)
        assertEquals(List(4) { false }, p.lights())
        // unless disabled, the top light blinks by wall clock: on while ms / periodMs % 1000 < 50
        LibConfig.disabled = false
        // ms / periodMs then comes to about 1025, and its remainder of 25 is under 50.
        LibConfig.periodMs = (System.currentTimeMillis() / 1025).toInt()
        frame()
        assertTrue(p.dob("topLight_mc").isVisible) // though day
        // Here the ratio is about 1500, a remainder of 500, so the light is off.
        LibConfig.periodMs = (System.currentTimeMillis() / 1500).toInt()
        model.setSunElevation(-10f)
        frame()
        assertFalse(p.dob("topLight_mc").isVisible) // though night
    }

    @Test
    fun pauseStopsPlaneAndPlayResumesIt() {
        start(20f)
        c.pause()
        frame(); frame()
        assertFalse(moves()) // spawned while paused: its script starts paused
        c.resume()
        assertTrue(moves())
        c.pause()
        assertFalse(moves())
    }

    @Test
    fun planeLeavingViewIsReplacedByOneEnteringFromTheSideItFaces() {
        start(20f)
        val sides = HashSet<Boolean>()
        repeat(30) { // the flip side is random: 30 planes show both
            frame(); frame()
            val p = plane!!
            val a = p.actor
            val flip = a.isFlipX.also { sides += it }
            assertEquals(listOf(a), planes.contentContainer.children)
            // A flipped plane enters at the right edge of the 960-wide surface; the other enters
            // at -120.
            assertEquals(if (flip) 960f else -120f, a.x, 0f)
            // These are the y and distance ranges the village gives its planes part.
            assertTrue(a.y in 500f..628f && p.distance in 1200f..2000f)
            val s = if (flip) 1f else -1f // labels readable; a tailLabel's inner label is scaled
            assertEquals(listOf(s, s, 1f), listOf("label", "tailLabel/label", "tailLabel").map { p.dob("skin", *it.split("/").toTypedArray()).scaleX })
            frame(30_000) // 1200 px or more toward its nose: out of the view
            // After the jump the plane has passed the edge opposite its entry; the next pass's two
            // frames then find its replacement.
            assertTrue(if (flip) a.x < -120f else a.x > 960f)
        }
        assertEquals(setOf(true, false), sides)
    }

    @Test
    fun destroyDetachesPlaneAndStopsTicking() {
        start(20f)
        frame(); frame()
        val p = plane!!
        val planes = planes
        c.pause().stop().destroy()
        assertNull(p.actor.parent)
        assertNull(planes.contentContainer.parent)
        p.actor.velocity.x = 100f
        val x = p.actor.x
        frame(); frame() // nothing ticks the plane, and none spawns
        assertEquals(x, p.actor.x, 0f)
        assertTrue(planes.find("planes")!!.children.isEmpty())
    }

    @Test
    fun planeWithoutTopLightOrSymbolKeepsTicking() {
        start(20f)
        frame(); frame()
        LibConfig.disabled = false // the blink looks for the top light on every tick
        val a = plane!!.actor
        (a.content as DisplayObjectContainer).removeChild(plane!!.dob("topLight_mc"))
        assertTrue(moves())
        planes.find("planes")!!.add(PlanePart("Cessna")) // no such symbol: no dob is made
        // The light change also reaches the part that has no dob, and the first plane still moves
        // afterwards.
        model.setSunElevation(-10f)
        val x = a.x
        frame()
        assertNotEquals(x, a.x)
        c.pause().stop().destroy()
    }

    @Test
    fun planeRefusesToAttachWhileSpriteTreeIsNotLoaded() {
        start(20f)
        // A planes part that is never attached: its view is set by hand and its sprite tree is not
        // loaded, and add does not attach the plane because inner is detached.
        val inner = PlanesPart().apply { view = c.get().landscape.view }.children[0]
        inner.add(PlanePart("Boing1"))
        // Attaching inner attaches the plane, which throws with this message.
        assertEquals("PlanePart exists while planes sprite-tree is not loaded yet",
            assertThrows(RuntimeException::class.java) { inner.attach() }.message)
    }
}
