/*
 * The open method stores the location as its string form and the callback in the arguments, then
 * navigates to a new screen with the given flags. onViewCreated rebuilds both, fetches the
 * matching locations on a daemon thread and fills the list on the UI thread. A tap adds the pick
 * to the location history, goes back and posts the result bundle under the callback's request key.
 */
package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.data.Location
import de.talnolor.spf.R
import de.talnolor.utils.AppUtils
import kotlin.concurrent.thread

/**
 * Lets the user pick one of the server's locations that match a location to refine (a typed text
 * or a contact's address); the pick goes back to the callback's result key.
 */
class RefineLocationScreen : BaseScreenFragment() {
    /**
     * This is set on the UI thread once the fetch ends. The click handler indexes it by list
     * position, so it must keep the adapter's order.
     */
    private var matches: List<Location>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_refine_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_refine_location_title)
        val args = requireArguments()
        val location = Location(args.getString(ARG_LOCATION)!!)
        val callback = args.getSerializable(ARG_CALLBACK) as LocationResultCallback
        val list = view.findViewById<ListView>(R.id.list_refine_results)!!
        list.setOnItemClickListener { _, _, position, _ ->
            val picked = matches!![position]
            LocationHistory(requireContext()).add(picked)
            (getNavigation() as de.talnolor.app.screennavigation.ScreenNavigation).goBack()
            // The bundle carries the callback's result id, a flag saying the search was not
            // canceled, and the picked location in its string form.
            FragmentResultManager.instance.setResult(callback.requestKey, Bundle().apply {
                putSerializable("LocationSearch.ResultId", callback.resultId)
                putBoolean("LocationSearch.Canceled", false)
                putString("LocationSearch.ResultLocation", picked.locationAsString)
            })
        }
        val context = requireContext().applicationContext
        thread(isDaemon = true) {
            val query = LocationQuery().apply { this.location = location }
            // Any exception from the provider becomes an empty list, so the screen shows no
            // matches instead of failing.
            val found = runCatching { HciLocationProvider().fetchLocations(context, query) }.getOrDefault(emptyList())
            AppUtils.runOnUiThread {
                matches = found
                // The user may have left the screen during the fetch, so the adapter is set only
                // while the fragment is still added.
                if (isAdded) {
                    list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, found.map { it.name })
                }
            }
        }
    }

    companion object {
        private const val ARG_LOCATION = "RefineLocationScreen.location"
        private const val ARG_CALLBACK = "RefineLocationScreen.callback"

        @JvmStatic
        fun open(navigation: NavigationState, location: Location, callback: LocationResultCallback, flags: Int) {
            val screen = RefineLocationScreen()
            screen.arguments = Bundle().apply {
                putString(ARG_LOCATION, location.locationAsString)
                putSerializable(ARG_CALLBACK, callback)
            }
            navigation.navigate(screen, null, flags)
        }
    }
}
