package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import de.talnolor.data.Journey

/** The head of the journey details: the line and, below it, the direction the journey goes to. */
class JourneyDirectionView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val nameView = TextView(context).apply { textSize = 18f }
    val destinationView = TextView(context)

    init {
        orientation = VERTICAL
        addView(nameView)
        addView(destinationView)
    }

    private val messagesView = TextView(context)

    /** Shows the messages of [adapter] below the direction. */
    fun setMessageAdapter(adapter: app.talnolor.JourneyMessagesAdapter?) {
        if (messagesView.parent == null) addView(messagesView)
        messagesView.text = adapter?.messages?.joinToString("\n") { it.text }
    }

    /** [showOperator] adds the operator's name; no operator is known for a journey here, so it adds none. */
    fun setJourney(journey: Journey?, showOperator: Boolean) {
        nameView.text = journey?.name
        destinationView.text = journey?.destination?.let { "→ $it" }
    }
}
