/*
 * Shows one plane on stage as an Actor built from a named symbol in the sprite tree of its
 * grandparent PlanesPart. doAttach hooks the stage ticker and doAttachDob builds the actor, looks
 * up the named skin parts and adds the actor to the planes content. On each tick the actor and any
 * running Script advance, and the top light blinks. updateLight recolours the skin for distance
 * and night on light changes and flips. If the symbol cannot be created, actor stays uninitialized
 * and the tick and light code return early. The sprite tree must be loaded before doAttachDob
 * runs, or it throws.
 */
package app.landscape.planes

import rs.lib.LibConfig
import rs.lib.gl.actor.Actor
import rs.lib.mp.Log
import rs.lib.mp.color.ColorMatrix
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.pixi.ColorTransforms
import rs.lib.pixi.Sprite
import rs.lib.pixi.SpriteColorUtils
import rs.lib.script.Script
import rs.lib.util.StringUtils
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.stage.model.YoStageModelDelta

class PlanePart(private val symbolId: String) : LandscapePart() {
    lateinit var actor: Actor
        private set
    /**
     * Required part: a missing "body_mc" makes the cast in doAttachDob throw.
     */
    private lateinit var body: Sprite
    private var top: DisplayObject? = null
    /**
     * Extra element that gets the same distance color transform as the body.
     */
    private var extra: DisplayObject? = null
    /**
     * Optional lights and top part. Each stays null when the symbol lacks the named child, and
     * each use is skipped in that case.
     */
    private var topLight: DisplayObject? = null
    private var tailSpot: DisplayObject? = null
    private var cabinLight: Sprite? = null
    /**
     * Required like body: a missing "closeWingLight_mc" makes the non-null cast throw.
     */
    private lateinit var closeWingLight: Sprite
    private var script: Script? = null

    /**
     * Throws if this part has no parent. It assumes the grandparent is always a PlanesPart.
     */
    val planesPart: PlanesPart
        get() = checkNotNull(parent).parent as PlanesPart

    /**
     * True only for the exact symbol ID "Boing1".
     */
    val isBoing: Boolean
        get() = StringUtils.equals(symbolId, "Boing1")

    /**
     * Updates the light when the actor is flipped.
     */
    private val flipListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            updateLight()
        }
    }

    /**
     * Walks the whole subtree. When the actor is flipped, scaleX 1 is set on each "label" child,
     * and otherwise -1, to undo the mirroring. A "tailLabel" must be a container. Its inner
     * "label" is scaled when present, and the tailLabel itself when not.
     */
    private fun setFlipLabels(dob: DisplayObjectContainer) {
        for (child in dob.children) {
            if (child.name == "label") {
                child.scaleX = if (actor.isFlipX) 1f else -1f
            }
            if (child.name == "tailLabel") {
                var labelDob: DisplayObject = child as DisplayObjectContainer
                val textField = labelDob.getChildByName("label")
                if (textField != null) {
                    labelDob = textField
                }
                labelDob.scaleX = if (actor.isFlipX) 1f else -1f
            }
            if (child is DisplayObjectContainer) {
                setFlipLabels(child)
            }
        }
    }

    /**
     * Flip labels on the skin to make them readable.
     */
    fun flipSkinLabels() {
        // Expects the actor content to be a container. A skin that is missing or not a container
        // is left untouched.
        val dob = actor.content as DisplayObjectContainer
        val skin = dob.getChildByName("skin")
        if (skin is DisplayObjectContainer) {
            setFlipLabels(skin)
        }
    }

    override fun doAttach() {
        // Paired with the removal in doDetach.
        stageModel.ticker.onTick.add(tickListener)
    }

    /**
     * Creates the plane skin from the planes sprite tree and adds it to the planes content.
     */
    override fun doAttachDob() {
        // Same lookup as the planesPart getter, done inline.
        val planesPart = checkNotNull(parent).parent as PlanesPart
        val tree = planesPart.spriteTree
                ?: throw RuntimeException("PlanePart exists while planes sprite-tree is not loaded yet")
        val dob = tree.createDisplayObject(symbolId)
        // Returns without setting actor, so the guards in the tick listener and updateLight keep
        // the plane inert.
        if (dob == null) {
            Log.i("PlanePart.doAttachDob() failed to create dob, symbolId=$symbolId")
            return
        }

        actor = Actor(dob)
        // Lets code that holds only the Actor find this part again.
        actor.data = this
        this.dob = actor
        val dobContainer = dob as DisplayObjectContainer
        body = tree.getChild(dobContainer, "body_mc") as Sprite
        top = tree.getChild(dobContainer, "top")
        topLight = tree.getChild(dobContainer, "topLight_mc")
        tailSpot = tree.getChild(dobContainer, "tailSpot_mc")
        cabinLight = tree.getChild(dobContainer, "cabinLight_mc") as Sprite?
        closeWingLight = tree.getChild(dobContainer, "closeWingLight_mc") as Sprite
        topLight?.let { it.isVisible = !it.isVisible }
        // Width is taken from the body alone, not from the other skin parts.
        actor.width = body.width

        val contentContainer = planesPart.contentContainer
        contentContainer.addChild(actor)
        // Both lights start hidden, and the updateLight call below sets their real night state and
        // the wing tint.
        closeWingLight.isVisible = false
        cabinLight?.isVisible = false
        actor.onFlipX.add(flipListener)
        updateLight()
    }

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(event: Event) {
            // A plane whose dob could not be created has no actor.
            if (!::actor.isInitialized) return
            val currentTime = stageModel.ticker.time

            if (!LibConfig.disabled) {
                val actorContent = actor.content as DisplayObjectContainer
                val topLight = actorContent.getChildByName("topLight_mc")
                val timeMs = System.currentTimeMillis().toDouble()
                // Blinks on wall-clock time rather than ticker time. The light is visible for 50
                // of every 1000 periodMs units, which overrides the night visibility that
                // updateLight set.
                topLight?.isVisible = timeMs / LibConfig.periodMs % 1000 < 50
            }

            actor.tick(currentTime)
            script?.tick(currentTime)
        }
    }

    override fun doDetach() {
        stageModel.ticker.onTick.remove(tickListener)
        // The script is cancelled and dropped so it cannot tick after detach.
        script?.cancel()
        script = null
    }

    override fun doDetachDob() {
        // A dob that exists must still have a parent here.
        val dob = dob ?: return
        // Throws if the dob was already removed from its parent.
        checkNotNull(dob.parent).removeChild(dob)
    }

    override fun doPlay(play: Boolean) {
        // The play state also reaches scripts started later, through playScript.
        script?.setPlay(play)
    }

    override fun doStageModelChange(delta: YoStageModelDelta) {
        if (delta.all || delta.light) {
            updateLight()
        }
    }

    /**
     * Update coloristics applied to the entire skin or its elements (wing light)
     */
    fun updateLight() {
        // Guards the lateinit actor and stage model before attachment, and the actor when its dob
        // could not be created.
        if (!isAttached || !::actor.isInitialized) return
        val skinDob = actor.content as DisplayObjectContainer
        val isNight = stageModel.light.isDarkForHuman
        // All skin parts use the same distance, 200, so they shade alike.
        setDistanceColorTransform(body, 200f)
        top?.let { setDistanceColorTransform(it, 200f) }
        if (extra != null) setDistanceColorTransform(extra!!, 200f)
        val skin = skinDob.getChildByName("skin")
        if (skin != null) setDistanceColorTransform(skin, 200f)

        // One light transform for distance 200, shared by the top light and the wing tint below.
        val filter = ColorTransforms.filter.toArray()
        stageModel.findColorTransform(filter, 200f, "light")
        if (topLight != null) {
            topLight!!.isVisible = isNight
            if (isNight) {
                SpriteColorUtils.applyTransform(topLight!!, filter)
            }
        }
        if (tailSpot != null) {
            tailSpot!!.isVisible = isNight
            val tailSpot = tailSpot as DisplayObjectContainer
            // A tail spot must be a container holding "light_mc" and "mask_mc", or this throws.
            // Both stay hidden while the spot follows night.
            val light = checkNotNull(tailSpot.getChildByName("light_mc"))
            val mask = checkNotNull(tailSpot.getChildByName("mask_mc"))
            light.isVisible = false
            mask.isVisible = false
        }
        if (cabinLight != null) {
            cabinLight!!.isVisible = isNight
            if (isNight) {
                setDistanceColorTransform(cabinLight!!, 200f, "light")
            }
        }
        closeWingLight.isVisible = isNight

        // Tint the close wing light by the flip side, then apply the light transform on top.
        var tint = 0xff0000
        // For example, an unflipped plane gets green and a flipped one red. The tint is then
        // multiplied by the light filter, so night dimming still applies.
        if (!actor.isFlipX) tint = 0x00ff00
        val argbMatrix = ColorTransforms.filter.toArray()
        ColorMatrix.setTint(argbMatrix, tint)
        ColorMatrix.multiply(argbMatrix, filter)
        SpriteColorUtils.applyTransform(closeWingLight, argbMatrix)
    }

    /**
     * Any current script is cancelled first, so at most one runs. The new one takes the current
     * play state before it starts.
     */
    fun playScript(newScript: Script) {
        script?.cancel()
        script = newScript
        newScript.setPlay(isPlay)
        newScript.start()
    }

    /**
     * Only stores the element, which gets the body's transform on the next updateLight.
     */
    fun setExtra(extra: DisplayObject?) {
        this.extra = extra
    }
}
