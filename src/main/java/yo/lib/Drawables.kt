/*
 * Keeps the station drawable's resource id under the Drawables name.
 */
package yo.lib

import app.R

object Drawables {
    val station = R.drawable.station
}
