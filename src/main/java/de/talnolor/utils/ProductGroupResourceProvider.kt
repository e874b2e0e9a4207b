package de.talnolor.utils

import android.content.Context
import app.talnolor.InfoLocation

/** The product groups of a location's lines, named by the string array [arrayId] ("key:name" entries). */
class ProductGroupResourceProvider(context: Context, arrayId: Int, val location: InfoLocation) {
    val groups: Map<String, String> = context.resources.getStringArray(arrayId).associate { it.substringBefore(':') to it.substringAfter(':') }

    fun getGroupName(key: String): String? = groups[key]
}
