/*
 * onViewCreated finds the target input and its buttons and wires a location picker whose result
 * becomes the target. It then stacks the home modules into the home_modules layout and may queue
 * the onboarding. The target drives the screen: showTarget copies it into the input and the
 * one-field search, and it sets the visibility of the share, departures and connections buttons.
 * Every module kept in the modules list gets refreshIfStale in onResume.
 */
package de.talnolor.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.talnolor.BaseScreenFragment
import app.talnolor.DateTime
import app.talnolor.LocationPickerLauncher
import app.talnolor.LocationSearchConfiguration
import app.talnolor.LocationShareDialog
import app.talnolor.openLocationScreen
import app.talnolor.RefreshableView
import app.talnolor.RequestOptionsScreen
import app.talnolor.TakeMeThereOnboardingScreen
import de.talnolor.app.MainConfig
import de.talnolor.data.Location
import de.talnolor.data.takemethere.TakeMeThereStore
import de.talnolor.home.view.HomeModuleActiveConnectionView
import de.talnolor.home.view.HomeModuleOneFieldSearchView
import de.talnolor.home.view.HomeModuleRssView
import de.talnolor.spf.R
import de.talnolor.utils.ViewUtils

/**
 * The first screen: a "Where to?" location input, whose picked location can be shared, over the home
 * modules, one below the other: the active connection, the news of the channel HOME_MODULE_RSS_CHANNEL_ID where that is set.
 * With TAKEMETHERE_ONBOARDING set and no take-me-there place yet, it opens the take-me-there onboarding once.
 */
class HomeScreen : BaseScreenFragment() {
    /**
     * The target is kept on the fragment, not on the view, so when the view is rebuilt, showTarget
     * restores the last pick right away.
     */
    private var target: Location? = null
    private val modules = ArrayList<RefreshableView>()
    /**
     * This is a fragment field, so a rebuilt view still sees true, and the onboarding is offered
     * at most once per fragment instance.
     */
    private var onboardingOffered = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.haf_screen_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitle(R.string.haf_nav_title_home)
        val input = view.findViewById<TextView>(R.id.input_home_target)!!
        val share = view.findViewById<View>(R.id.button_share)!!
        val departures = view.findViewById<View>(R.id.button_departures)!!
        val search = view.findViewById<HomeModuleOneFieldSearchView>(R.id.home_module_search)!!.also { it.attach(this) }
        val connections = view.findViewById<View>(R.id.button_connections)!!
        // The three buttons are shown only when a target exists, because each of their click
        // actions needs one.
        fun showTarget() {
            input.text = target?.name
            ViewUtils.setVisible(share, target != null)
            ViewUtils.setVisible(departures, target != null)
            ViewUtils.setVisible(connections, target != null)
            search.setDestination(target)
        }
        showTarget()
        val picker = LocationPickerLauncher(viewLifecycleOwner, getNavigation(), TARGET_REQUEST_KEY)
        picker.observeLocation { location ->
            target = location
            showTarget()
        }
        share.setOnClickListener { target?.let { LocationShareDialog(requireContext(), it, DateTime()).show() } }
        departures.setOnClickListener { target?.let { getNavigation().navigate(openLocationScreen(null, it, null), null, 0) } }
        // submit returns without doing anything when no destination is set, and the button is
        // hidden then anyway.
        connections.setOnClickListener { search.submit() }
        view.findViewById<View>(R.id.button_home_options).setOnClickListener { getNavigation().navigate(RequestOptionsScreen(), null, 0) }
        input.setOnClickListener {
            picker.openLocationSearch(LocationSearchConfiguration().apply { hint = getString(R.string.haf_home_where_to) }, null)
        }
        // The list is emptied first because onViewCreated runs again for each rebuilt view.
        // Without this, onResume would also refresh the modules of old views.
        modules.clear()
        HomeModuleActiveConnectionView(requireContext()).let { active ->
            view.findViewById<LinearLayout>(R.id.home_modules).addView(active)
            modules.add(active)
        }
        // When get returns null, the whole block is skipped, so modules holds only the active
        // connection view.
        MainConfig.instance.get("HOME_MODULE_RSS_CHANNEL_ID")?.let { channel ->
            val news = HomeModuleRssView(requireContext()).apply { channelId = channel }
            view.findViewById<LinearLayout>(R.id.home_modules).addView(news)
            news.attach(requireActivity(), viewLifecycleOwner)
            news.onVisibilityChanged(false)
            news.refresh()
            modules.add(news)
        }
        // The flag is set before navigating, so a later onViewCreated skips this even if the store
        // is still empty. The config default is false.
        if (!onboardingOffered && MainConfig.instance.getBoolean("TAKEMETHERE_ONBOARDING", false) && TakeMeThereStore.getInstance().itemCount == 0) {
            onboardingOffered = true
            // The navigation is posted to the view's queue, so it runs after onViewCreated has
            // finished setting up this view.
            view.post { getNavigation().navigate(TakeMeThereOnboardingScreen(), null, 0) }
        }
    }

    /** The modules load when created; on a later return to the screen, where their content is old. */
    override fun onResume() {
        super.onResume()
        modules.forEach { it.refreshIfStale() }
    }

    private companion object {
        const val TARGET_REQUEST_KEY = "HomeScreen.target"
    }
}
