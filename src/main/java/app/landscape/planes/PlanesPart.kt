/*
 * Keeps one plane at a time crossing the view. Attaching loads the plane sprite tree and
 * subscribes to the ticker. Each tick with no plane spawns one at a random height, distance and
 * direction, and starts a FlightScript that sets its velocity. When the plane leaves the view, the
 * script's finish callback removes it and clears the slot, so the next tick spawns another.
 * Detaching unsubscribes and drops any plane in flight.
 */
package app.landscape.planes

import kotlin.random.Random
import rs.lib.mp.FloatRange
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.pixi.SpriteTree
import rs.lib.script.Script
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * Planes crossing the view one at a time, at a y in yRange and a distance in distanceRange; the
 * next is spawned on the tick after one has left.
 */
class PlanesPart : LandscapePart("airplanes") {
    @JvmField
    var yRange = FloatRange(0f, 0f)

    @JvmField
    var distanceRange = FloatRange(0f, 0f)
    var spriteTree: SpriteTree? = null
        private set
    val contentContainer = DisplayObjectContainer()
    private val planes = LandscapePart("planes")
    private var plane: PlanePart? = null

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // The plane field is the only slot, so at most one plane exists at a time.
            if (plane == null) spawn()
        }
    }

    init {
        add(planes)
    }

    override fun doAttach() {
        spriteTree = SpriteTree(stageModel.clipDir + "/planes/planes.json")
        stageModel.ticker.onTick.add(tickListener)
    }

    override fun doAttachDob() {
        dob = contentContainer
        view.container.addChild(contentContainer)
    }

    override fun doDetach() {
        stageModel.ticker.onTick.remove(tickListener)
        plane?.let { planes.remove(it) }
        plane = null
    }

    override fun doDetachDob() {
        view.container.removeChild(contentContainer)
    }

    private fun spawn() {
        val part = PlanePart("Boing1")
        planes.add(part)
        val actor = part.actor
        part.distance = random(distanceRange)
        actor.isFlipX = Random.nextBoolean()
        part.flipSkinLabels()
        actor.y = random(yRange)
        // A flipped plane starts at the right edge and flies left; an unflipped one starts one
        // width left of the view and flies right.
        actor.x = if (actor.isFlipX) view.width else -actor.width
        plane = part
        // Speed falls with distance: at distance 1000 the plane moves 80000 / 1000 = 80 pixels per
        // second.
        part.playScript(FlightScript(part, SPEED / part.distance))
    }

    /**
     * A uniform value from start up to end, e.g. range 100..300 with nextFloat 0.5 gives 200.
     */
    private fun random(range: FloatRange): Float = range.start + Random.nextFloat() * (range.end - range.start)

    /**
     * Flies the plane toward its nose while playing; finishes once it is out of the view.
     */
    private inner class FlightScript(private val part: PlanePart, private val speed: Float) : Script() {
        init {
            // Clearing plane here is what lets the tick listener spawn the next plane.
            onFinishCallback = {
                planes.remove(part)
                plane = null
            }
        }

        override fun doStart() = updateVelocity()

        override fun doPlay(play: Boolean) = updateVelocity()

        override fun doFinish() = updateVelocity()

        override fun doTick(time: Long) {
            val actor = part.actor
            // The comparisons are strict, so a plane placed exactly at -width or view.width is not
            // finished on its first tick.
            if (actor.x < -actor.width || actor.x > view.width) finish()
        }

        private fun updateVelocity() {
            val actor = part.actor
            // Velocity is zero unless the script is started and playing, so pausing or finishing
            // halts the actor.
            actor.velocity.x = if (isStarted && isPlay) (if (actor.isFlipX) -speed else speed) else 0f
        }
    }

    companion object {
        /**
         * Pixels per second at a distance of 1.
         */
        private const val SPEED = 80000f
    }
}
