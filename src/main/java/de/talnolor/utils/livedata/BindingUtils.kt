package de.talnolor.utils.livedata

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/** Binds views to LiveData while an owner (or a fragment's view) is active. */
object BindingUtils {
    @JvmStatic
    fun bindDrawable(view: ImageView?, owner: LifecycleOwner, data: LiveData<Drawable?>) {
        if (view != null) data.observe(owner) { view.setImageDrawable(it) }
    }

    @JvmStatic
    fun bindText(view: TextView, owner: LifecycleOwner, data: LiveData<out CharSequence?>) {
        data.observe(owner) { view.text = it }
    }

    /** Both ways: the field shows the value, and what is typed becomes the value. */
    @JvmStatic
    fun bindEditText(view: EditText, owner: LifecycleOwner, data: MutableLiveData<String>) {
        data.observe(owner) { if (view.text.toString() != it) view.setText(it) }
        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                if (data.value != s.toString()) data.value = s.toString()
            }
        })
    }

    /** [view] is visible while [visible] is true, else gone. */
    fun bindVisibleOrGone(view: View, fragment: Fragment, visible: LiveData<Boolean>) =
        visible.observe(fragment.viewLifecycleOwner) { view.visibility = if (it == true) View.VISIBLE else View.GONE }

    fun bindText(view: TextView, fragment: Fragment, text: LiveData<out CharSequence?>) =
        text.observe(fragment.viewLifecycleOwner) { view.text = it }
}

/** True while both [first] and [second] are true. */
class BitOperationLiveData(private val first: LiveData<Boolean>, private val second: LiveData<Boolean>) : MediatorLiveData<Boolean>() {
    init {
        addSource(first) { update() }
        addSource(second) { update() }
    }

    private fun update() {
        value = first.value == true && second.value == true
    }
}

/** True while this and [other] are true. */
infix fun LiveData<Boolean>.and(other: LiveData<Boolean>): LiveData<Boolean> = BitOperationLiveData(this, other)

/** Binds the text of this view to [text] while [owner] is active. */
fun TextView.bindText(owner: LifecycleOwner, text: LiveData<out CharSequence?>) = BindingUtils.bindText(this, owner, text)

/** This view is visible while [data] holds a value and gone while it is null. */
fun View.bindVisibleOrGoneOnNull(owner: LifecycleOwner, data: LiveData<*>) =
    data.observe(owner) { visibility = if (it != null) View.VISIBLE else View.GONE }
