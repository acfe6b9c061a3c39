package rs.lib.mp

import kotlinx.serialization.r.f_2
import kotlinx.serialization.r.q
import rs.lib.mp.json.JsonUtils

object RsErrorSerializer {
    fun fromJson(obj: q): RsError {
        // Throws NullPointerException when "id" reads as null; "message" may stay null.
        return RsError(JsonUtils.getString(obj, "id")!!, JsonUtils.getString(obj, "message"))
    }

    fun writeTo(error: RsError, map: MutableMap<String, f_2>) {
        JsonUtils.put(map, "id", error.id)
        JsonUtils.put(map, "message", error.message)
    }
}
