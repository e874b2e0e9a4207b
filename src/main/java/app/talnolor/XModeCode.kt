package app.talnolor

import android.content.Context

/**
 * A scanned X-Mode code: the text `XMODE:<type>:<content>`, naming a location by its HCI location
 * type (S for a station, ALL for any) and its content (a name or an id).
 */
class XModeCode private constructor(private val type: String, private val content: String) {
    fun codeType(): String = type

    @Suppress("UNUSED_PARAMETER")
    fun content(context: Context): String = content

    companion object {
        private const val PREFIX = "XMODE:"

        /** @throws IllegalArgumentException if [code] is not an X-Mode code. */
        @Suppress("UNUSED_PARAMETER")
        fun parse(context: Context, code: String): XModeCode {
            val parts = code.split(':', limit = 3)
            require(code.startsWith(PREFIX) && parts.size == 3 && parts[1].isNotEmpty() && parts[2].isNotEmpty()) { "Not an X-Mode code: $code" }
            return XModeCode(parts[1], parts[2])
        }
    }
}
