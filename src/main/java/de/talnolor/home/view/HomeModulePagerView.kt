/*
 * Builds a paged home module. setupPager inflates the module layout and finds the pager and
 * indicator, and it must run before the other methods, which read contentView or those views.
 * setPagerAdapter then sets the adapter and links the indicator's tabs to the pages.
 */
package de.talnolor.home.view

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.talnolor.spf.R
import de.talnolor.utils.ViewUtils

/** A home module that pages through its content, with a page indicator and a caption (id home_module_caption). */
open class HomeModulePagerView(context: Context) : HomeModuleView(context, null, 0) {
    var pager: ViewPager2? = null
    private var indicator: TabLayout? = null

    fun setupPager(layoutRes: Int, pagerId: Int, indicatorId: Int) {
        setModuleLayout(layoutRes)
        pager = contentView.findViewById(pagerId)
        indicator = contentView.findViewById(indicatorId)
    }

    /**
     * Does nothing until setupPager has found a pager.
     */
    fun setPagerAdapter(adapter: RecyclerView.Adapter<*>) {
        val pager = pager ?: return
        pager.adapter = adapter
        // The mediator makes one tab per page and leaves each tab unconfigured; without an
        // indicator the pager runs alone.
        indicator?.let { TabLayoutMediator(it, pager) { _, _ -> }.attach() }
    }

    fun setContentVisible(visible: Boolean) {
        ViewUtils.setVisible(pager, visible)
        ViewUtils.setVisible(indicator, visible)
    }

    fun setCaption(caption: CharSequence?) {
        ViewUtils.setTextAndVisibility(contentView.findViewById<TextView>(R.id.home_module_caption), caption)
    }

    fun getCaption(): String? = contentView.findViewById<TextView>(R.id.home_module_caption)?.text?.toString()
}
