package rs.lib.mp

import android.content.Context

class Platform {
    companion object {
        /**
         * Set by the start before any landscape is made.
         */
        lateinit var context: Context
    }
}
