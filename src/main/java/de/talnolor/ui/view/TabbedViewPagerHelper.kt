package de.talnolor.ui.view

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.talnolor.CallbackDispatcher
import app.talnolor.TabDefinition
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.talnolor.spf.R

/**
 * Shows tabs in a pager with a tab strip (id tabbed_view_pager_tabs, beside the pager). The tab
 * screens are children of [owner] when [embedded] (tabs inside another screen), else of its activity.
 */
class TabbedViewPagerHelper(private val owner: Fragment, private val style: TabStyle) {
    /** Tabs show their title (TEXT) or their icon (ICON). */
    enum class TabStyle { TEXT, ICON }
    typealias TabMode = TabStyle

    val tabMode: TabMode
        get() = style

    var embedded = false

    fun setup(root: View, pagerId: Int, tabs: List<TabDefinition>) {
        val pager = root.findViewById<ViewPager2>(pagerId)
        val activity = owner.requireActivity()
        pager.adapter = if (embedded) TabsAdapter(owner.childFragmentManager, owner.lifecycle, tabs)
        else TabsAdapter(activity.supportFragmentManager, activity.lifecycle, tabs)
        TabLayoutMediator(root.findViewById<TabLayout>(R.id.tabbed_view_pager_tabs), pager, CallbackDispatcher(this, tabs, 0)).attach()
    }

    private class TabsAdapter(manager: FragmentManager, lifecycle: Lifecycle, private val tabs: List<TabDefinition>) :
        FragmentStateAdapter(manager, lifecycle) {
        override fun getItemCount() = tabs.size
        override fun createFragment(position: Int): Fragment = tabs[position].createFragment()
    }
}
