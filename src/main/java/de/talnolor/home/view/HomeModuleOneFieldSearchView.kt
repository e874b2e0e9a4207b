package de.talnolor.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.talnolor.BaseScreenFragment
import app.talnolor.ConnectionRequest
import app.talnolor.DispatchingRunnable
import app.talnolor.NavigationState
import app.talnolor.OptionsState
import app.talnolor.RequestOptionsScreen
import de.talnolor.data.Location

/**
 * The home module with one field: the destination ("Where to?"), searched from the device's current
 * position when submitted ([submit]). The home screen fills the field with the picked location.
 */
class HomeModuleOneFieldSearchView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    lateinit var owner: BaseScreenFragment
        private set
    var destination: Location? = null
        private set
    private val submitListener = SearchSubmitListener()

    val navigation: NavigationState get() = owner.getNavigation()

    fun attach(owner: BaseScreenFragment) {
        this.owner = owner
    }

    fun setDestination(location: Location?) {
        destination = location
    }

    /** Searches the connections to the destination from the current position, with the planner's options. */
    fun submit() {
        val target = destination ?: return
        val planner = RequestOptionsScreen.plannerRequestModel(owner.requireActivity()).state.value!!
        submitListener.onSubmit(ConnectionRequest(null, target).apply { optionValues.putAll(planner.optionValues) })
    }

    /** Hands the search options on to the search launcher, to run at once. */
    inner class SearchSubmitListener {
        val outer: HomeModuleOneFieldSearchView get() = this@HomeModuleOneFieldSearchView
        val owner: BaseScreenFragment get() = outer.owner

        fun onSubmit(state: OptionsState) {
            DispatchingRunnable(this, state, 14).run()
        }
    }
}
