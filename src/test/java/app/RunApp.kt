/*
 * Runs the app once under Robolectric and prints what it shows: the chosen landscape and its part
 * tree, then, for each frame, the planes' positions and lights and the water layer's time. Frames
 * are drawn by calling the renderer directly, with the system clock moved 100 ms before each one;
 * the activity is paused for the last five frames and destroyed at the end.
 */
package app

import android.content.Intent
import app.landscape.planes.PlanePart
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * Not a test: the README's run command. Starts MainActivity with the extras given as -D
 * properties, calls the renderer as the GL thread would, and prints what the app shows.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        // Sends android.util.Log output to the console, alongside the println lines.
        ShadowLog.stream = System.out
        val intent = Intent()
        System.getProperty("landscape")?.let { intent.putExtra(MainActivity.EXTRA_LANDSCAPE, it) }
        // The value must parse as a float, or toFloat throws before the activity starts.
        System.getProperty("sunElevation")?.let { intent.putExtra(MainActivity.EXTRA_SUN_ELEVATION, it.toFloat()) }
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        val landscape = activity.landscape
        println("Landscape ${landscape.info.manifest.name}, id ${landscape.info.id}")
        printPart(landscape.view.rootPart, "  ")
        val renderer = activity.renderer
        // Surface creation and a 960 by 960 size come before any drawing, as a GL thread would
        // deliver them.
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 960, 960)
        val frames = (System.getProperty("frames") ?: "20").toInt()
        for (frame in 1..frames + 5) {
            // With the default of 20, frames 1 to 20 play and frames 21 to 25 are drawn paused.
            if (frame == frames + 1) {
                controller.pause()
                println("Paused")
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100))
            renderer.onDrawFrame(null)
            println("Frame $frame")
            printPlanes(landscape.view.rootPart)
            landscape.view.waterLayer?.let {
                println("  water layer rendered at ${it.lastTime} s, time (${it.time.getX()}, ${it.time.getY()})")
            }
        }
        controller.destroy()
    }

    private fun printPart(part: LandscapePart, indent: String) {
        println("$indent${part.name} (${part.javaClass.simpleName})")
        for (child in part.children) printPart(child, "$indent  ")
    }

    private fun printPlanes(part: LandscapePart) {
        if (part is PlanePart) {
            val actor = part.actor
            // A light missing from the plane prints as off; spriteTree must already be loaded.
            val lights = listOf("topLight_mc", "tailSpot_mc", "cabinLight_mc", "closeWingLight_mc")
                .joinToString { "$it=${if (part.planesPart.spriteTree!!.getChild(actor, it)?.isVisible == true) "on" else "off"}" }
            println("  plane at (${actor.x}, ${actor.y}), flipX ${actor.isFlipX}, $lights")
        }
        for (child in part.children) printPlanes(child)
    }
}
