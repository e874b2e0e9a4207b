package app.talnolor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import de.talnolor.app.MainConfig
import de.talnolor.map.screen.MapScreen
import kotlinx.coroutines.launch
import de.talnolor.app.menu.actions.SimpleMenuAction

/**
 * Base of the app's fragments. A fragment builds its view in [onCreateContentView]; with [hasMenu]
 * the actions it adds ([addMenuAction]) are in the app bar's menu while it shows.
 */
open class BaseFragment : DialogFragment() {
    var hasMenu = false
    private val menuActions = ArrayList<MenuAction>()

    /** Adds [action] to the menu once; adding it again shows it again. */
    fun <A : VisibilityTarget> addMenuAction(action: A): A = action.also {
        if (it is MenuAction && it !in menuActions) menuActions.add(it)
        it.setVisible(true)
        hasMenu = true
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
        activity?.invalidateOptionsMenu()
    }

    /** Takes [action] out of the menu. */
    fun removeMenuAction(action: VisibilityTarget) {
        menuActions.remove(action)
        activity?.invalidateOptionsMenu()
    }

    /** Adds a menu entry with a title and an icon; the fragment then has a menu. */
    fun addSimpleMenuAction(@StringRes titleId: Int, iconId: Int, order: Int, action: Runnable): SimpleMenuAction =
        addMenuAction(SimpleMenuAction(titleId, iconId, order, action))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateContentView(inflater, container, savedInstanceState)

    open fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    /** Prepares the screen's frame (its menu) before its views are used. */
    fun setupViews() {
        @Suppress("DEPRECATION")
        setHasOptionsMenu(hasMenu)
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menuActions.forEach { it.addTo(menu) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /** Drops the references to the views of the destroyed view. */
    open fun clearViews() {}

    /** The fragment's view model. */
    open fun model(): ViewModel? = null

    /** Loads the shown booking again. */
    open fun reloadBooking() {}

    open fun setTitle(@StringRes titleId: Int) {
        activity?.setTitle(titleId)
    }

    /** The booking that the fragment's arguments name. */
    fun viewModelArguments(): TaxiBookingArguments =
        TaxiBookingArguments(requireNotNull(arguments?.getString(TaxiBookingArguments.KEY_BOOKING_ID)) { "no booking" })

    /** [button] opens the mobility provider's support (config key MSP_SUPPORT_URL); hidden when there is none. */
    fun setupSupportButton(button: Button?) {
        val url = MainConfig.instance.get("MSP_SUPPORT_URL")
        button?.visibility = if (url == null) View.GONE else View.VISIBLE
        button?.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    }

    /** The map preview of a taxi booking: a map in [container] on which [TaxiMapDataTask] draws the booked ride. */
    fun setupMapPreview(container: View?) {
        val ride = (this as TaxiBookingDetailsFragment).viewModel.ride
        val map = MapScreen().apply { arguments = MapScreen.createBundle("default", "taxi") }
        childFragmentManager.beginTransaction().replace(container!!.id, map).commit()
        ride.observe(viewLifecycleOwner) { connection ->
            if (connection != null && map.isAdded) {
                viewLifecycleOwner.lifecycleScope.launch { TaxiMapDataTask(map, connection, connection, map.mapViewModel).run() }
            }
        }
    }
}
