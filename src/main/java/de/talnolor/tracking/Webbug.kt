package de.talnolor.tracking

import android.app.Activity
import android.util.Log

/**
 * Usage tracking of screens and events. No tracking server is configured here, so each one is only
 * logged and kept, in order, in [events].
 */
object Webbug {
    val events = ArrayList<String>()

    @JvmStatic
    fun trackScreen(activity: Activity?, name: String) {
        Log.d("Webbug", "screen $name (${activity?.javaClass?.simpleName})")
        events.add(name)
    }

    @JvmStatic
    fun trackEvent(name: String) {
        Log.d("Webbug", "event $name")
        events.add(name)
    }

    /** A named value that goes with a tracked screen or event. */
    class Param(val name: String, val value: String?)

    @JvmStatic
    fun trackScreen(activity: Activity?, name: String, vararg params: Param) =
        trackScreen(activity, name + params.joinToString("") { " ${it.name}=${it.value}" })

    @JvmStatic
    fun trackEvent(name: String, vararg params: Param) = trackEvent(name + params.joinToString("") { " ${it.name}=${it.value}" })

    /** An event about [label] (such as a group id). */
    @JvmStatic
    fun trackEvent(name: String, label: String?, vararg params: Param) = trackEvent("$name $label", *params)
}
