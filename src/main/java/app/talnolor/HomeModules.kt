package app.talnolor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import de.talnolor.ui.view.TabbedViewPagerHelper

/** The lifecycle that a home module follows: its screen's view lifecycle. */
typealias LifecycleHost = LifecycleOwner

/** A view that works once attached to its activity and lifecycle. */
interface LifecycleBoundView {
    fun attach(activity: FragmentActivity, lifecycleOwner: LifecycleHost)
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

/** The screen whose tabs a tab host shows. */
typealias TabHostOwner = Fragment

/** The tab host of a home module. */
typealias ModuleTabHost = TabbedViewPagerHelper

/** A tab: its [title] and the screen it shows. */
class TabDefinition(val title: CharSequence, @androidx.annotation.DrawableRes val iconResId: Int = 0, val createFragment: () -> Fragment)
