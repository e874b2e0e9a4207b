package de.talnolor.utils.livedata

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Binds views to LiveData while an owner is active. */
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
}
