package rs.lib.mp

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * Frame clock: the renderer ticks it every frame with the time in milliseconds.
 */
class Ticker {
    var time = 0L
        private set
    val onTick = Signal<Event>()

    fun tick(time: Long) {
        this.time = time
        onTick.dispatch(Event())
    }
}
