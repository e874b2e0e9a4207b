package app.talnolor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import de.talnolor.ui.view.TabbedViewPagerHelper

/** A view that works once attached to its activity and lifecycle. */
interface LifecycleBoundView {
    fun attach(activity: FragmentActivity, lifecycleOwner: LifecycleOwner)
}

/** A view whose content can be loaded again. */
interface RefreshableView {
    fun refresh()

    /** Refreshes when the content is old; by default always. */
    fun refreshIfStale() = refresh()
}

/** A view told when its screen shows it ([isGoingGone] false) or stops showing it. */
interface VisibilityAwareView {
    fun onVisibilityChanged(isGoingGone: Boolean)
}

/** The tab host of a home module. */
typealias ModuleTabHost = TabbedViewPagerHelper

/** A tab: its [title] and the screen it shows. */
class TabDefinition(val title: CharSequence, @androidx.annotation.DrawableRes val iconResId: Int = 0, val createFragment: () -> Fragment)
