/*
 * A lifecycle for timed jobs: the public methods keep the started and play flags and call the
 * protected do hooks that subclasses override, so doTick runs only between start and cancel and
 * only while playing.
 */
package rs.lib.script

/**
 * Advances on tick only while started and playing, until it finishes or is cancelled.
 */
open class Script {
    var isStarted = false
        private set
    var isPlay = true
        private set
    var onFinishCallback: ((Script) -> Unit)? = null

    fun start() {
        isStarted = true
        doStart()
    }

    fun setPlay(play: Boolean) {
        if (isPlay == play) return
        isPlay = play
        doPlay(play)
    }

    fun tick(time: Long) {
        if (isStarted && isPlay) doTick(time)
    }

    fun cancel() {
        if (!isStarted) return
        isStarted = false
        doFinish()
    }

    fun finish() {
        // The callback still runs when cancel found the script not started.
        cancel()
        onFinishCallback?.invoke(this)
    }

    protected open fun doStart() {
    }

    protected open fun doPlay(play: Boolean) {
    }

    protected open fun doTick(time: Long) {
    }

    protected open fun doFinish() {
    }
}
