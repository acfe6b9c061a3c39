/*
 * Checks LandscapeCatalog: every item yields an info whose manifest, class, local path and trial
 * days follow from its id, and the prefix helpers accept, strip or reject ids.
 */
package app.landscape.catalog

import app.R
import org.junit.Assert.*
import org.junit.Test

class LandscapeCatalogTest {
    @Test
    fun createsInfoForEveryItem() {
        val infos = LandscapeCatalog.getItems().map { it to LandscapeCatalog.createLandscapeInfo("/s", it) }
        assertEquals("Village,Village2,Town,Americana,Station,Valley,Seaside,Airport,Pagoda,Sky",
            infos.joinToString(",") { it.second.manifest.name!! })
        for ((item, info) in infos) {
            // Only the station has 7 trial days and a drawable; the others have 0 and -1.
            val station = info.id == "com.yowindow.station"
            assertEquals("plugin", info.manifest.type)
            assertSame(item.landscapeClass, info.landscapeClass)
            assertFalse(info.manifest.isPanDownAllowed)
            assertEquals("/s/" + info.id.removePrefix("com.yowindow."), info.localPath)
            assertEquals(if (station) 7 else 0, info.trialDaysCounter)
            assertEquals(if (station) R.drawable.station else -1, info.manifest.drawableId)
        }
        // The ninth item, named Pagoda, has an id and a folder that differ from its name.
        assertEquals("com.yowindow.oriental" to "/s/oriental", infos[8].second.run { id to localPath })
        assertNull(infos[9].second.manifest.getOrientationInfo(1))
    }

    @Test
    fun idPrefixRules() {
        // Only a string that starts with the prefix counts; null does not.
        assertEquals(listOf(true, false, false),
            listOf("com.yowindow.town", "my.com.yowindow.town", null).map(LandscapeCatalog::isYowindowId))
        assertEquals("town", LandscapeCatalog.stripPrefix("com.yowindow.town"))
        // documented: a prefix anywhere still drops 13 characters
        assertEquals("ow.town", LandscapeCatalog.stripPrefix("my.com.yowindow.town"))
        // An id with the prefix nowhere in it throws.
        assertThrows(RuntimeException::class.java) { LandscapeCatalog.stripPrefix("org.example.town") }
    }
}
