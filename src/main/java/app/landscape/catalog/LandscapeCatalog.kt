/*
 * Builds the fixed set of native landscapes. Each entry pairs a landscape class with its manifest
 * JSON text. createLandscapeInfo turns one entry into a LandscapeInfo: it parses the manifest,
 * takes the ID and derives a local folder from it. The two static helpers check and strip the
 * shared ID prefix that those IDs carry.
 */
package app.landscape.catalog

import kotlinx.serialization.json.jsonObject
import rs.lib.mp.json.JsonUtils
import yo.lib.Drawables
import yo.lib.gl.landscape.airport.AirportLandscape
import yo.lib.gl.landscape.americana.AmericanaLandscape
import yo.lib.gl.landscape.pagoda.PagodaLandscape
import yo.lib.gl.landscape.seaside.SeasideLandscape
import yo.lib.gl.landscape.station.StationLandscape
import yo.lib.gl.landscape.town.TownLandscape
import yo.lib.gl.landscape.valley.ValleyLandscape
import app.stage.landscape.VillageLandscape
import yo.lib.gl.landscape.village2.Village2Landscape
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeManifest
import yo.lib.gl.stage.landscape.SkyLandscape

/**
 * Contains static list of native landscapes.
 */
object LandscapeCatalog {

    /**
     * Ten entries in display order. Every manifest id carries the native prefix. The folder comes
     * from the id, not the name, so Pagoda ends up under ".../oriental". Only Sky has no portrait
     * block, and only Village2 adds a landscape block.
     */
    private val ITEMS = arrayOf(
        CatalogItem(
            VillageLandscape::class.java,
            "{name:\"Village\", type:\"plugin\", id:\"com.yowindow.village\",\n   width:\"960\", height:\"960\", horizonLevel:\"785\",\n\tportrait:{\n\t\tpivot:{\n\t\t\tx:\"420\",\n\t\t\ty:\"960\"\n\t\t},\n\t\tundisclosedSize: {\n\t\t\twidth:\"540\",\n\t\t\theight:\"0\"\n\t\t}\n\t},\nabout:\"(C) Example Studio\nArt: Sam Carter\nProgramming: Dan Fisher\"\n}"
        ),
        CatalogItem(
            Village2Landscape::class.java,
            "{name:\"Village2\", type:\"plugin\", id:\"com.yowindow.village2\",\n   width:\"960\", height:\"960\", horizonLevel:\"602\",\n\tportrait:{\n\t\tpivot:{\n\t\t\tx:\"420\",\n\t\t\ty:\"780\"\n\t\t},\n\t\tundisclosedSize: {\n\t\t\twidth:\"500\",\n\t\t\theight:\"0\"\n\t\t}\n\t},   landscape:{\n\t\tpivot: {\n\t\t\tx: \"420\",\n                           y: \"760\"\n                        },\n                        undisclosedSize: {\n                            width:\"960\",\n                            height:\"0\"\n                        }\n                    },\nabout:\"(C) Example Studio\nArt: Sam Carter, Mia Brooks\nProgramming: Dan Fisher\"\n}"
        ),
        CatalogItem(
            TownLandscape::class.java,
            "{name: \"Town\", type: \"plugin\", id: \"com.yowindow.town\",\n   width: \"1200\", height: \"1200\", horizonLevel: \"852\",\n   hudConflictLevel : \"731\",\n   about: \"(C) Example Studio\nArt: Nora Hale, Sam Carter, Leo Grant\nProgramming: Dan Fisher\",\n\tportrait:{\n\t\tpivot:{\n\t\t\tx:\"600\",\n\t\t\ty:\"1200\"\n\t\t},\n\t\tundisclosedSize: {\n\t\t\twidth:\"800\",\n\t\t\theight:\"0\"\n\t\t}\n\t}\n}"
        ),
        CatalogItem(
            AmericanaLandscape::class.java,
            "{name: \"Americana\", type: \"plugin\", id: \"com.yowindow.americana\",\n   width: \"1200\", height: \"1200\", horizonLevel: \"815\",\n   hudConflictLevel : \"731\",\n   about: \"(C) Example Studio\nArt: Art: Ivy Stone, Owen J. Reed\nProgramming: Dan Fisher\",\n\tportrait:{\n\t\tpivot:{\n\t\t\tx:\"600\",\n\t\t\ty:\"1200\"\n\t\t},\n\t\tundisclosedSize: {\n\t\t\twidth:\"800\",\n\t\t\theight:\"0\"\n\t\t}\n\t}\n}"
        ),
        CatalogItem(
            StationLandscape::class.java,
            "{name: \"Station\", type: \"plugin\", id: \"com.yowindow.station\",\n   width: \"1200\", height: \"1200\", horizonLevel: \"860\",\n   hudConflictLevel : \"740\",\n   about: \"(C) Example Studio\nArt: Ivy Stone, Owen J. Reed\nProgramming: Dan Fisher\",\n\tportrait:{\n\t\tpivot:{\n\t\t\tx:\"600\",\n\t\t\ty:\"1200\"\n\t\t},\n\t\tundisclosedSize: {\n\t\t\twidth:\"800\",\n\t\t\theight:\"0\"\n\t\t}\n\t}\n}"
        ),
        CatalogItem(
            ValleyLandscape::class.java,
            "{name: \"Valley\", type: \"plugin\", id: \"com.yowindow.valley\",\n   width: \"960\", height: \"960\", horizonLevel: \"750\",\n   about: \"(C) Example Studio\nArt: Sam Carter, Kai Morgan\nProgramming: Dan Fisher\",\n\tportrait:{\n\t\tpivot:{\n\t\t\tx:\"480\",\n\t\t\ty:\"960\"\n\t\t},\n\t\tundisclosedSize: {\n\t\t\twidth:\"640\",\n\t\t\theight:\"0\"\n\t\t}\n\t}\n}"
        ),
        CatalogItem(
            SeasideLandscape::class.java,
            "{name: \"Seaside\", type: \"plugin\", id: \"com.yowindow.seaside\",\n    width: \"960\", height: \"960\", horizonLevel: \"715\",\n    about: \"(C) Example Studio\nArt: Kai Morgan, Sam Carter\nProgramming: Dan Fisher\",\n\tportrait:{\n\t\tpivot:{\n\t\t\tx:\"480\",\n\t\t\ty:\"960\"\n\t\t},\n\t\tundisclosedSize: {\n\t\t\twidth:\"640\",\n\t\t\theight:\"0\"\n\t\t}\n\t}\n}"
        ),
        CatalogItem(
            AirportLandscape::class.java,
            "{name: \"Airport\", type: \"plugin\", id: \"com.yowindow.airport\",\n   width: \"960\", height: \"960\", horizonLevel: \"806\",\n   about: \"(C) Example Studio\nArt: Nora Hale, Sam Carter\nProgramming: Dan Fisher\",\n\tportrait:{\n\t\tpivot:{\n\t\t\tx:\"480\",\n\t\t\ty:\"960\"\n\t\t},\n\t\tundisclosedSize: {\n\t\t\twidth:\"640\",\n\t\t\theight:\"0\"\n\t\t}\n\t}\n}"
        ),
        CatalogItem(
            PagodaLandscape::class.java,
            "{name: \"Pagoda\", type: \"plugin\", id: \"com.yowindow.oriental\",\n   width: \"960\", height: \"960\", horizonLevel: \"795\",\n   about: \"(C) Example Studio\nArt: Nora Hale, Sam Carter\nProgramming: Dan Fisher\",\n\tportrait:{\n\t\tpivot:{\n\t\t\tx:\"480\",\n\t\t\ty:\"960\"\n\t\t},\n\t\tundisclosedSize: {\n\t\t\twidth:\"640\",\n\t\t\theight:\"0\"\n\t\t}\n\t}\n}"
        ),
        CatalogItem(
            SkyLandscape::class.java,
            "{name: \"Sky\", type: \"plugin\", id: \"com.yowindow.sky\",\n   width: \"1280\", height: \"1280\", horizonLevel: \"1060\",\n   about: \"(C) Example Studio\nArt: Sam Carter\nProgramming: Dan Fisher\"\n}"
        )
    )

    /**
     * Returns the backing array itself, so a caller that writes into it changes the catalog for
     * every later caller.
     */
    fun getItems(): Array<CatalogItem> {
        return ITEMS
    }

    /**
     * By the complete scape ID with marker prefix return scape ID without the prefix.
     */
    @JvmStatic
    fun stripPrefix(fullId: String): String {
        // The prefix is searched for anywhere in the ID, and an ID without it throws instead of
        // being returned unchanged.
        return if (fullId.indexOf("com.yowindow.") != -1)
            // Drops the first 13 characters, the length of the prefix, so "com.yowindow.valley"
            // becomes "valley".
            fullId.substring(13)
        else throw RuntimeException("fullId must start with native landscape prefix")
    }

    /**
     * Test if scape ID starts with the native landscape prefix.
     */
    @JvmStatic
    fun isYowindowId(id: String?): Boolean {
        // Unlike stripPrefix, this requires the prefix at index 0, and a null ID gives false.
        return id != null && id.indexOf("com.yowindow.") == 0
    }

    /**
     * Called once per catalog entry to produce the runtime description of that landscape, rooted
     * under landscapeRootPath.
     */
    fun createLandscapeInfo(landscapeRootPath: String, item: CatalogItem): LandscapeInfo {
        val text = item.jsonText
        // The catalog texts use unquoted keys and raw line breaks, so parsing depends on JsonUtils
        // accepting that form.
        val json = JsonUtils.parse(text).jsonObject

        val manifest = LandscapeManifest()
        manifest.readJson(json)
        // Set after readJson so the manifest's own value cannot turn panning down back on.
        manifest.isPanDownAllowed = false

        // If the manifest has no id, the null cast throws here.
        var landscapeId = JsonUtils.getString(json, "id", null) as String
        val info = LandscapeInfo(landscapeId)
        info.manifest = manifest
        // This cast is unchecked, so every entry must hold a Landscape subclass.
        info.landscapeClass = item.landscapeClass as Class<Landscape>
        // Station alone gets a seven-day trial counter and a fixed drawable. The test is an exact
        // match on the full, unstripped ID.
        if ("com.yowindow.station" == info.id) {
            info.trialDaysCounter = 7
            info.manifest.drawableId = Drawables.station
        }
        // Strips the prefix after the full ID has already been given to LandscapeInfo, so only the
        // path uses the short form.
        if (landscapeId.indexOf("com.yowindow.") != -1) {
            landscapeId = landscapeId.substring(13)
        }
        // For example, root "landscapes" and ID "com.yowindow.town" give "landscapes/town".
        info.localPath = "$landscapeRootPath/$landscapeId"
        return info
    }

    /**
     * Catalog entry: the landscape class and its manifest JSON text.
     */
    class CatalogItem(val landscapeClass: Class<*>, val jsonText: String)
}
