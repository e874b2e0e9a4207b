package app.talnolor

import android.content.Context
import androidx.lifecycle.MutableLiveData


/** Loads what a screen shows again (TariffGroupObserver 1 runs it when its context comes). */
fun interface RefreshController {
    fun refresh(context: Context)
}

/** The request being edited; its entries' details carry their titles. */
class RequestStateHolder {
    class Details(val title: String?)

    class Entry(private val details: Details?) {
        fun getDetails(): Details? = details
    }

    class Request(val entries: List<Entry>?)

    class RequestState(val request: Request?)

    val requestState = MutableLiveData<RequestState?>()
}

/** A changed choice of a selection list: the [key] of the item and whether it is now [selected]. */
class SelectionUpdate(val key: String, val selected: Boolean)

/** A screen that runs one action; [onSuccess] runs when the action succeeded (it leaves the screen). */
open class ActionFragment : BaseScreenFragment() {
    open fun onSuccess() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}

/** The push alert of a connection interval, as the overview's hint shows it. */
typealias IntervalAbo = de.talnolor.data.IntervalPushAbo
