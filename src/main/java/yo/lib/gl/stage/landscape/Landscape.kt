package yo.lib.gl.stage.landscape

import yo.lib.gl.stage.model.YoStageModel

/**
 * A landscape of the catalog or a picture. The start sets info and stageModel, then calls init.
 */
open class Landscape {
    lateinit var info: LandscapeInfo
    lateinit var stageModel: YoStageModel
    lateinit var view: LandscapeView

    @JvmField
    protected var myIsContentPlay = false

    fun init() {
        doInit()
        view.attach()
    }

    fun setContentPlay(play: Boolean) {
        if (myIsContentPlay == play) return
        myIsContentPlay = play
        view.setPlay(play)
        doContentPlay(play)
    }

    fun dispose() {
        doDispose()
        view.dispose()
    }

    /**
     * A picture landscape shows its view alone.
     */
    protected open fun doInit() {
        view = LandscapeView(this)
    }

    protected open fun doContentPlay(play: Boolean) {
    }

    protected open fun doDispose() {
    }
}
