/*
 * A text field and an erase button in one row. The field is public, so callers read and change its
 * text directly, and the button sets it to null.
 */
package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

/** A text field with a button that erases its text. */
class ErasableEditText(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val editText = EditText(context)

    init {
        // Width 0 with weight 1 gives the field all the width the button leaves.
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundResource(0)
            contentDescription = context.getString(de.talnolor.spf.R.string.haf_erase)
            setOnClickListener { editText.text = null }
        })
    }

    fun setEditTextHint(hint: CharSequence?) {
        editText.hint = hint
    }
}
