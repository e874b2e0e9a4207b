package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import app.talnolor.QuickActionState
import de.talnolor.spf.R

/**
 * The quick actions of a connection: save, push alert, map, send by mail, more actions. The save and
 * push buttons show their state in their text.
 */
class QuickActionView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val saveButton = button(R.id.quick_action_save, R.string.haf_details_save)
    val pushButton = button(R.id.quick_action_push, R.string.haf_details_push)
    val mapButton = button(R.id.quick_action_map, R.string.haf_details_map)
    val mailButton = button(R.id.quick_action_mail, R.string.haf_details_mail)
    val moreButton = button(R.id.quick_action_more, R.string.haf_details_more)
    private var pushInSections = false
    private var pushSet = false

    private fun button(id: Int, text: Int) = Button(context).also {
        it.id = id
        it.setText(text)
        addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setSaveButtonState(saved: Boolean) {
        saveButton.setText(if (saved) R.string.haf_details_saved else R.string.haf_details_save)
    }

    /** Hides the push button where no alert can be set. */
    fun setPushButtonUnavailable(unavailable: Boolean) {
        pushButton.visibility = if (unavailable) GONE else VISIBLE
    }

    /** The alert covers only some sections of the connection. */
    fun setPushButtonInSections(inSections: Boolean) {
        pushInSections = inSections
        updatePushText()
    }

    fun setPushButtonState(set: Boolean) {
        pushSet = set
        updatePushText()
    }

    private fun updatePushText() {
        pushButton.setText(
            when {
                pushSet -> R.string.haf_details_push_set
                pushInSections -> R.string.haf_details_push_sections
                else -> R.string.haf_details_push
            }
        )
    }

    /** Enables or disables all actions. */
    fun setState(state: QuickActionState) {
        for (i in 0 until childCount) getChildAt(i).isEnabled = state.isEnabled
    }
}
