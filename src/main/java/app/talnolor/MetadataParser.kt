/*
 * Walks the font's table directory to the "meta" table, then that table's data maps to the "Emji"
 * entry, and returns only that entry's bytes; if either is absent it throws IOException.
 */
package app.talnolor

import java.io.IOException
import java.nio.ByteBuffer

/** Reads the emoji metadata of a font file: the "Emji" entry of its OpenType "meta" table. */
object MetadataParser {
    fun parse(font: ByteBuffer): ByteBuffer {
        val tables = font.getShort(4).toInt() and 0xffff
        for (i in 0 until tables) {
            val record = 12 + i * 16
            if (font.getInt(record) != tag("meta")) continue
            val meta = font.getInt(record + 8)
            val maps = font.getInt(meta + 12)
            for (j in 0 until maps) {
                val map = meta + 16 + j * 12
                if (font.getInt(map) == tag("Emji")) {
                    // Map offsets count from the start of the meta table, not from the start of
                    // the file.
                    val start = meta + font.getInt(map + 4)
                    return (font.duplicate().position(start).limit(start + font.getInt(map + 8)) as ByteBuffer).slice()
                }
            }
        }
        throw IOException("Cannot read metadata.")
    }

    /**
     * "meta" packs to 0x6D657461, with the first character highest.
     */
    private fun tag(name: String): Int = name.fold(0) { acc, c -> (acc shl 8) or c.code }
}
