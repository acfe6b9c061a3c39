/*
 * Checks that RsErrorSerializer reads an id and message pair from a JSON object and writes a pair
 * that reads back the same, with a null message kept as null.
 */
package rs.lib.mp

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.*
import org.junit.Test
import rs.lib.mp.json.JsonUtils

class RsErrorSerializerTest {
    @Test
    fun readsAndWritesErrors() {
        fun read(t: String) = RsErrorSerializer.fromJson(JsonUtils.parse(t) as JsonObject).run { id to message }
        assertEquals("net" to "down", read("{id:net, message:down}"))
        assertEquals("io" to null, read("{id:io}"))
        val map = HashMap<String, JsonElement>()
        RsErrorSerializer.writeTo(RsError("disk", null), map)
        assertEquals("disk" to null, read(JsonObject(map).toString()))
        // An object with no id makes fromJson throw NullPointerException, while a missing message
        // only reads as null.
        assertThrows(NullPointerException::class.java) { read("{message:m}") }
    }
}
