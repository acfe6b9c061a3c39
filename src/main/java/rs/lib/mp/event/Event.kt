package rs.lib.mp.event

open class Event

class DeltaEvent(@JvmField val delta: Any?) : Event()

interface EventListener<T> {
    fun onEvent(event: T)
}

/**
 * Listeners are EventListeners or functions; removal finds the listener by equality, so an equal
 * function reference removes the one that was added.
 */
class Signal<T> {
    private val listeners = ArrayList<Any>()

    fun add(listener: EventListener<T>) {
        listeners.add(listener)
    }

    fun add(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    fun remove(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(value: T) {
        for (listener in listeners.toTypedArray()) {
            if (listener is EventListener<*>) (listener as EventListener<T>).onEvent(value)
            else (listener as (T) -> Unit)(value)
        }
    }
}
