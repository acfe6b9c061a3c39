/*
 * A display tree of positioned objects and containers, rooted at a Stage that the renderer walks.
 * Each object records its parent and its stage. addChild and removeChild keep both up to date and
 * push the stage down the whole subtree, so doStageAdded and doStageRemoved fire as an object
 * joins or leaves a staged tree.
 */
package rs.lib.mp.pixi

import engine.core.display.Renderer
import rs.lib.mp.geom.Point

open class DisplayObject {
    var name: String? = null
    var parent: DisplayObjectContainer? = null
        internal set
    var stage: Stage? = null
        internal set
    var x = 0f
    var y = 0f
    var scaleX = 1f
    open var width = 0f
    var height = 0f
    var isVisible = true

    /**
     * The 4x5 colour matrix last applied, null while none is.
     */
    var colorTransform: FloatArray? = null

    /**
     * Subtracts the offsets of this object and its parents; out may be global itself.
     */
    fun globalToLocal(global: Point, out: Point): Point {
        var gx = global.x
        var gy = global.y
        var dob: DisplayObject? = this
        // Subtracts the positions of this object and each ancestor: an object at x 10 whose parent
        // is at x 5 turns global x 100 into local 85.
        while (dob != null) {
            gx -= dob.x
            gy -= dob.y
            dob = dob.parent
        }
        out.x = gx
        out.y = gy
        return out
    }

    /**
     * Null here: only a container holds children.
     */
    open fun getChildByName(name: String): DisplayObject? = null

    internal open fun setStageRecursive(stage: Stage?) {
        // A repeat of the current stage fires no hooks. Moving a child between containers of one
        // stage still fires removed, then added, because addChild detaches it first.
        if (this.stage === stage) return
        if (this.stage != null) doStageRemoved()
        this.stage = stage
        if (stage != null) doStageAdded()
    }

    protected open fun doStageAdded() {
    }

    protected open fun doStageRemoved() {
    }
}

open class DisplayObjectContainer : DisplayObject() {
    val children = ArrayList<DisplayObject>()

    fun addChild(child: DisplayObject) {
        // Detaching first keeps a child in only one list; adding a child to its own parent moves
        // it to the end of the list.
        child.parent?.removeChild(child)
        children.add(child)
        child.parent = this
        child.setStageRecursive(stage)
    }

    fun removeChild(child: DisplayObject) {
        // A child not in the list leaves everything unchanged.
        if (!children.remove(child)) return
        child.parent = null
        child.setStageRecursive(null)
    }

    override fun getChildByName(name: String): DisplayObject? = children.firstOrNull { it.name == name }

    override fun setStageRecursive(stage: Stage?) {
        super.setStageRecursive(stage)
        // The container takes the stage before its children, so added hooks run parent first.
        for (child in children) child.setStageRecursive(stage)
    }
}

/**
 * The root of the tree that the renderer draws.
 */
class Stage(@JvmField val renderer: Renderer) : DisplayObjectContainer() {
    init {
        // The stage is its own stage, so anything added to it is staged at once.
        stage = this
    }
}
