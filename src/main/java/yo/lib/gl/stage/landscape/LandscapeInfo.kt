package yo.lib.gl.stage.landscape

class LandscapeInfo(val id: String) {
    lateinit var manifest: LandscapeManifest
    lateinit var landscapeClass: Class<Landscape>
    var trialDaysCounter = 0
    var localPath: String? = null
}

/** One view of a landscape: the landscape's info and the view's manifest. */
class LandscapeViewInfo(val landscapeInfo: LandscapeInfo, val manifest: LandscapeViewManifest)
