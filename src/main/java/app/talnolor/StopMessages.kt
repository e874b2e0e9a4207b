package app.talnolor

import android.content.Context
import de.talnolor.data.Stop

/** A message at a stop, e.g. a disruption note. */
class Message(val text: String)

/** The layout of an info view: which messages it shows, by the view's name. */
class InfoLayout(val name: String)

/** The info layouts of the app. */
class LayoutCatalog private constructor() {
    /** The layout of the view [name]; every view shows all messages. */
    fun getLayout(name: String) = InfoLayout(name)

    companion object {
        @JvmStatic
        fun forContext(context: Context) = LayoutCatalog()
    }
}

/** The messages of a stop that [layout] shows. */
class StopMessages(private val layout: InfoLayout) {
    fun getMessages(stop: Stop): List<Message> = stop.messages
}
