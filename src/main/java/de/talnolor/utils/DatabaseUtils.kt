package de.talnolor.utils

import android.database.Cursor

/** Cursor reads by column name that give a fallback for a missing column or a null value. */
object DatabaseUtils {
    @JvmStatic
    fun getStringOrFallback(cursor: Cursor, column: String, fallback: String?): String? {
        val index = cursor.getColumnIndex(column)
        return if (index < 0 || cursor.isNull(index)) fallback else cursor.getString(index)
    }

    @JvmStatic
    fun getLongOrFallback(cursor: Cursor, column: String, fallback: Long?): Long? {
        val index = cursor.getColumnIndex(column)
        return if (index < 0 || cursor.isNull(index)) fallback else cursor.getLong(index)
    }
}
