/*
 * Reads a whole stream as UTF-8 text, and writes text as UTF-8 bytes and flushes; neither closes
 * the stream.
 */
package rs.lib.mp.io

import java.io.InputStream
import java.io.OutputStream

object StreamUtils {
    fun readText(input: InputStream): String = input.readBytes().toString(Charsets.UTF_8)

    fun writeText(output: OutputStream, text: String) {
        output.write(text.toByteArray(Charsets.UTF_8))
        output.flush()
    }
}
