package de.talnolor.utils.livedata

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/** Binds views to LiveData for as long as the fragment's view lives. */
object BindingUtils {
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
