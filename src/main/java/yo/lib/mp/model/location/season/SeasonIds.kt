package yo.lib.mp.model.location.season

object SeasonIds {
    /**
     * A season to show instead of the real one; null shows the real one.
     */
    @JvmField
    val DEBUG: String? = null
}
