/*
 * A RecyclerView adapter for the items of one RSS feed, used as the pager adapter of the RSS
 * module. submitFeed replaces the list with the feed's items sorted by RssItemOrder.DEFAULT and
 * dispatches the DiffUtil changes. In right-to-left layouts positions are mirrored, so position 0
 * shows the last sorted item. Each view holder keeps the item it last bound and reports taps on it
 * to the listener.
 */
package de.talnolor.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import de.talnolor.android.R
import de.talnolor.data.rss.RssItem
import de.talnolor.utils.AppUtils
import de.talnolor.utils.Bindable
import de.talnolor.utils.ViewUtils

import java.util.ArrayList
import java.util.Collections

import app.talnolor.RssFeedItem
import app.talnolor.RssItemOrder
import app.talnolor.bindRssItem

open class HomeModuleRssAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    var listener: HomeModuleRssListener? = null
    @JvmField
    val isRtl : Boolean
    @JvmField
    var items: List<RssItem>

    init {
        // isRtl is fixed at construction from the given context; a later change of layout
        // direction does not update it.
        isRtl = AppUtils.isRtl(context)
        items = ArrayList()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitFeed(feedItem: RssFeedItem) {
        // items is replaced before the diff and points at the feed's items, which are then sorted
        // in place. oldItems is a copy taken before, so the diff compares the old order with the
        // final sorted order. Both are compared as shown, mirrored in right-to-left layouts, so
        // the changes name the positions that onBindViewHolder binds.
        val oldItems = ArrayList(if (isRtl) items.asReversed() else items)
        items = feedItem.items
        Collections.sort(items, RssItemOrder.DEFAULT)
        val newItems = if (isRtl) items.asReversed() else items

        // Move detection is on (true), so items that only change order are dispatched as moves
        // instead of a removal plus an insertion.
        DiffUtil.calculateDiff(object: DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldItems.size
            }

            override fun getNewListSize(): Int {
                return newItems.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Identity is the item id, while content equality below compares the whole
                // RssItem.
                return oldItems[oldItemPosition].id == newItems[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldItems[oldItemPosition] == newItems[newItemPosition]
            }
        }, true).dispatchUpdatesTo(this)
    }



    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Example: with 5 items in right-to-left layout, position 0 binds items[4] and position 4
     * binds items[0].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HomeModuleRssItemViewHolder).bind(items[if (isRtl) itemCount - position - 1 else position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HomeModuleRssItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.haf_view_home_module_rss_item, parent, false))
    }

    inner class HomeModuleRssItemViewHolder(view: View) : RecyclerView.ViewHolder(view), Bindable<RssItem> {
        @JvmField
        var item: RssItem? = null

        init {
            // Taps before the first bind, while item is null, are ignored, as are taps when no
            // listener is set.
            view.setOnClickListener {
                item?.let {
                    listener?.onShowNews(it)
                }
            }
        }

        override fun bind(item: RssItem) {
            this.item = item
            itemView.bindRssItem(item, null)
            val imageView = itemView.findViewById<ImageView>(de.talnolor.spf.R.id.news_item_image)
            // The image view is hidden when the item has no image or its image has no content.
            ViewUtils.setVisible(imageView, item.image != null && item.image.hasContent())
        }
    }

    interface HomeModuleRssListener {
        fun onShowNews(item: RssItem)
    }
}
