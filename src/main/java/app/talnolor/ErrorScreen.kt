package app.talnolor

import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData

/** A screen that shows an error and offers to look at another time. */
open class ErrorScreen : BaseScreenFragment() {
    fun screenNavigation(): NavigationState = getNavigation()
}

/** The error of a screen (by its scope id) with the time the user may pick to search again. */
class ErrorPresenter : BaseScreenFragment() {
    class State {
        val dateTime = MutableLiveData(DateTime())
    }

    val state = State()
    var error: ConnectionError? = null
        private set

    companion object {
        fun create(scopeId: String, error: ConnectionError?) = ErrorPresenter().apply {
            arguments = bundleOf("ErrorPresenter.scope" to scopeId)
            this.error = error
        }
    }
}
