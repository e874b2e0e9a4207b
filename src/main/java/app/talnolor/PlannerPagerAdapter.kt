/*
 * Maps each tab definition to one pager page, with the tab's title as the page title; only the
 * page on screen is resumed.
 */
package app.talnolor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The planner's pages: one per tab. */
class PlannerPagerAdapter(manager: FragmentManager, private val tabs: List<TabDefinition>) :
    FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = tabs.size

    /**
     * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
     * yet.
     */
    override fun getItem(position: Int): Fragment = tabs[position].createFragment()

    override fun getPageTitle(position: Int): CharSequence = tabs[position].title
}
