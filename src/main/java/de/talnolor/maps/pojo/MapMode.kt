package de.talnolor.maps.pojo

import android.content.Context

/**
 * A map type the user can pick: [id], its name ([nameResName] names a string resource, else [name])
 * and preview ([previewResName] a drawable), and whether it is the system's plain or satellite map.
 */
class MapMode(
    val id: String,
    val name: String?,
    val systemModeMap: Boolean = false,
    val systemModeSatellite: Boolean = false,
    val nameResName: String? = null,
    val previewResName: String? = null,
)

/** The mode's name: its string resource, else its name, else its id. */
fun MapMode.digForName(context: Context): String =
    resId(context, nameResName, "string").takeIf { it != 0 }?.let(context::getString) ?: name ?: id

/** The drawable resource of the mode's preview, or 0 without one. */
fun MapMode.previewImage(context: Context): Int = resId(context, previewResName, "drawable")

private fun resId(context: Context, name: String?, type: String): Int =
    if (name == null) 0 else context.resources.getIdentifier(name, type, context.packageName)
