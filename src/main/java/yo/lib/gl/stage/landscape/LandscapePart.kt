/*
 * Builds the landscape's part tree: a part joins it with add, takes its parent's view when
 * attached, and passes attach, detach, play and stage model changes on to its children. Its own
 * hook runs before its children's on attach and play, and after theirs on detach. The landscape
 * and stage model are reached through the view, so view must be set, by a parent or directly on
 * the root, before they are read.
 */
package yo.lib.gl.stage.landscape

import rs.lib.mp.pixi.DisplayObject
import rs.lib.pixi.ColorTransforms
import rs.lib.pixi.SpriteColorUtils
import yo.lib.gl.stage.model.YoStageModel
import yo.lib.gl.stage.model.YoStageModelDelta

/**
 * A node of the landscape view's part tree. Attach, detach, play and stage model changes run
 * through the whole subtree.
 */
open class LandscapePart(@JvmField val name: String? = null) {
    var parent: LandscapePart? = null
        private set
    val children = ArrayList<LandscapePart>()
    lateinit var view: LandscapeView
        internal set
    var dob: DisplayObject? = null
    var distance = Float.NaN
    var parallaxDistance = Float.NaN
    var isAttached = false
        private set
    var isPlay = false
        private set

    val landscape: Landscape
        get() = view.landscape

    val stageModel: YoStageModel
        get() = landscape.stageModel

    /**
     * A part added to an attached part is attached at once and takes its play state.
     */
    fun add(part: LandscapePart) {
        part.parent = this
        children.add(part)
        if (isAttached) {
            part.attach()
            part.play(isPlay)
        }
    }

    fun remove(part: LandscapePart) {
        // Only an attached part is detached, so removing a part that was never attached runs none
        // of its hooks.
        if (part.isAttached) part.detach()
        children.remove(part)
        part.parent = null
    }

    fun attach() {
        // The root has no parent and keeps the view set on it; every other part takes its parent's
        // view here, before its hooks run.
        parent?.let { view = it.view }
        isAttached = true
        doAttach()
        doAttachDob()
        // Loops over an array copy of the list, so a hook that adds or removes children does not
        // disturb the loop.
        for (child in children.toTypedArray()) child.attach()
    }

    fun detach() {
        // Children detach before the part itself, the reverse of attach order.
        for (child in children.toTypedArray()) child.detach()
        doDetach()
        doDetachDob()
        isAttached = false
    }

    fun play(play: Boolean) {
        if (isPlay == play) return
        isPlay = play
        doPlay(play)
        for (child in children.toTypedArray()) child.play(play)
    }

    fun stageModelChange(delta: YoStageModelDelta) {
        doStageModelChange(delta)
        for (child in children.toTypedArray()) child.stageModelChange(delta)
    }

    fun setDistanceColorTransform(dob: DisplayObject, distance: Float, name: String? = null) {
        val transform = ColorTransforms.filter.toArray()
        stageModel.findColorTransform(transform, distance, name)
        SpriteColorUtils.applyTransform(dob, transform)
    }

    protected open fun doAttach() {
    }

    protected open fun doAttachDob() {
    }

    protected open fun doDetach() {
    }

    protected open fun doDetachDob() {
    }

    protected open fun doPlay(play: Boolean) {
    }

    protected open fun doStageModelChange(delta: YoStageModelDelta) {
    }
}

open class LandPart(name: String?) : LandscapePart(name)
