/*
 * An abstract home module that hosts tab pages inside its module layout. attach stores the
 * activity and builds the tabs with TabbedViewPagerHelper. tabOwner must be set before attach. If
 * activity or tabs is missing, the helper is still created but its setup is skipped.
 */
package de.talnolor.home.view

import android.content.Context
import android.util.AttributeSet

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import androidx.lifecycle.LifecycleOwner
import de.talnolor.android.R
import de.talnolor.ui.view.TabbedViewPagerHelper

import app.talnolor.LifecycleBoundView
import app.talnolor.ModuleTabHost
import app.talnolor.TabDefinition

abstract class HomeModuleTabsView(context: Context, attrs: AttributeSet?, defStyle: Int) : HomeModuleView(context, attrs, defStyle), LifecycleBoundView {
    @JvmField
    var activity: FragmentActivity? = null
    @JvmField
    var tabs: List<TabDefinition>? = null
    @JvmField
    var tabOwner: Fragment? = null
    @JvmField
    var tabHost: ModuleTabHost? = null

    init {
        setModuleLayout(R.layout.haf_view_home_module_tabs)
    }

    override fun attach(activity: FragmentActivity, lifecycleOwner: LifecycleOwner) {
        this.activity = activity
        setupTabHost()
    }

    /**
     * The helper is marked embedded before setup attaches the given tabs to the pager inside
     * contentView.
     */
    open fun setupTabHost() {
        TabbedViewPagerHelper(tabOwner!!, TabbedViewPagerHelper.TabStyle.TEXT).also {
            if (activity != null && tabs != null) {
                it.embedded = true
                it.setup(contentView, de.talnolor.spf.R.id.home_module_tabs_pager, tabs!!)
            }
        }
    }
}
