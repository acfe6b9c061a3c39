/*
 * Wraps one content object as its only starting child and moves by velocity, scaled by the real
 * time between ticks. Setting isFlipX dispatches onFlipX only when the value changes.
 */
package rs.lib.gl.actor

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.geom.Point
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * Holds its content and moves by velocity, in pixels per second, on each tick.
 */
class Actor(val content: DisplayObject) : DisplayObjectContainer() {
    var data: Any? = null
    val velocity = Point()
    val onFlipX = Signal<Event>()
    private var lastTime = -1L

    var isFlipX = false
        set(value) {
            if (field == value) return
            field = value
            onFlipX.dispatch(Event())
        }

    init {
        addChild(content)
    }

    fun tick(time: Long) {
        if (lastTime >= 0) {
            // The first tick only records the time. After that, velocity.x 80 with ticks 500 ms
            // apart adds 80 × 0.5 = 40 to x.
            val seconds = (time - lastTime) / 1000f
            x += velocity.x * seconds
            y += velocity.y * seconds
        }
        lastTime = time
    }
}
