/*
 * A home module pager that shows the feed of one RSS channel. attach keeps a weak reference to the
 * lifecycle owner and watches repository load events to set or clear an error message. Becoming
 * visible (re)subscribes to the channel's feed from the repository DAO, and each emission updates
 * the adapter and caption. refresh asks the repository to reload, refreshIfStale does so once the
 * configured interval has passed, and the pager position is saved on detach and restored on
 * attach. observeChannel needs attach to have run and channelId to be set, otherwise its non-null
 * assertions throw.
 */
package de.talnolor.home.view

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData

import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.livedata.observeContent

import java.lang.ref.WeakReference

import androidx.lifecycle.Observer
import app.talnolor.LifecycleBoundView
import app.talnolor.RefreshableView
import app.talnolor.RssFeedItem
import app.talnolor.RssLoadState
import app.talnolor.RssRepository
import app.talnolor.VisibilityAwareView

open class HomeModuleRssView(context: Context) : HomeModulePagerView(context), RefreshableView, VisibilityAwareView, LifecycleBoundView {

    @JvmField
    var lastRefreshTime: Long = 0

    @JvmField
    var captionResId: Int = 0
    @JvmField
    var cachedCaption: String? = null

    @JvmField
    var channelId: String? = null
    @JvmField
    var adapter: HomeModuleRssAdapter

    @JvmField
    var errorText: String? = null
    @JvmField
    var channelLiveData: LiveData<RssFeedItem>? = null
    /** True at first, so the first refresh fetches; a failed fetch sets it false. */
    @JvmField
    var needsRefresh = true

    @JvmField
    val contentObserver: Observer<RssFeedItem> = Observer { updateAdapter(it) }
    @JvmField
    var lifecycleOwnerRef: WeakReference<LifecycleOwner>? = null

    @JvmField
    var savedPagerPosition: Int = -1
    @JvmField
    var isVisible: Boolean = true
    /**
     * Read as a string from MainConfig; a missing or non-numeric value gives NO_VALUE (0), which
     * turns refreshIfStale off.
     */
    @JvmField
    var refreshIntervalMinutes: Int =
        MainConfig.instance.get("HOME_MODULE_RSS_REFRESH_INTERVAL")?.toIntOrNull() ?: NO_VALUE

    init {
        setupPager(R.layout.haf_view_home_module_rss, de.talnolor.spf.R.id.home_module_rss_pager, de.talnolor.spf.R.id.home_module_rss_pager_indicator)
        adapter = HomeModuleRssAdapter(getContext())
        setPagerAdapter(adapter)
    }

    override fun attach(activity: FragmentActivity, lifecycleOwner: LifecycleOwner) {
        lifecycleOwnerRef = WeakReference(lifecycleOwner)
        // Every state other than Error counts as success.
        RssRepository.getInstance().events.observeContent(lifecycleOwner) { state: RssLoadState -> this.updateRssListener(state !is RssLoadState.Error) }
    }

    /**
     * The error message is set only on the first failure at start or after a success; repeated
     * failures leave it in place because needsRefresh is false by then.
     */
    private fun updateRssListener(aBoolean: Boolean) {
        if (aBoolean) setErrorMessage(null)
        if (needsRefresh && !aBoolean) { // Failed to fetch rss channels
            setErrorMessage(context.getString(R.string.haf_rss_rsslist_failed_to_fetch))
        }
        needsRefresh = aBoolean
    }

    /**
     * After a failed fetch needsRefresh is false, so refresh only records the time and clears the
     * error until a later event reports success.
     */
    override fun refresh() {
        lastRefreshTime = System.currentTimeMillis()
        if (needsRefresh) {
            RssRepository.getInstance().refreshRss(context)
        }
        setErrorMessage(null)
    }

    override fun onVisibilityChanged(isGoingGone: Boolean) {
        isVisible = !isGoingGone
        if (isVisible) {
            observeChannel()
            setErrorMessage(errorText)
        }
    }

    override fun refreshIfStale() {
        if (refreshIntervalMinutes == 0) {
            return
        }
        // Whole elapsed minutes. For example, with an interval of 15, 14.9 minutes gives 14 and no
        // refresh, while 15 minutes refreshes. lastRefreshTime starts at 0, so the first call with
        // a nonzero interval always refreshes.
        val timeDiff = (System.currentTimeMillis() - lastRefreshTime) / 1000 / 60
        if (timeDiff >= refreshIntervalMinutes) {
            refresh()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (savedPagerPosition < 0 || pager == null) {
            return
        }
        // The saved position is applied only if the adapter still has more items than that index.
        if (savedPagerPosition < adapter.itemCount) {
            pager!!.currentItem = savedPagerPosition
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (pager != null) {
            savedPagerPosition = pager!!.currentItem
        } else {
            savedPagerPosition = -1
        }
    }

    fun clearChannel() {
        channelLiveData = null
        if (isVisible) {
            cachedCaption = null
            setContentVisible(false)
            updateCaption(null)
        }
    }

    /**
     * The previous observer is removed first so that the shared contentObserver is not attached
     * twice. If the owner has been collected, the new LiveData is created but never observed.
     */
    fun observeChannel() {
        if (channelLiveData != null) {
            channelLiveData!!.removeObserver(contentObserver)
        }
        val dao = RssRepository.getInstance().rssDao
        channelLiveData = dao.channelFeed(channelId!!).asLiveData()
        val lifecycleOwner: LifecycleOwner? = lifecycleOwnerRef!!.get()
        if (lifecycleOwner != null) {
            channelLiveData!!.observe(lifecycleOwner, contentObserver)
        }
    }

    /**
     * A null emission clears the channel. The channel id is remembered even while hidden, but the
     * adapter and caption change only when the view is visible.
     */
    private fun updateAdapter(feedItem: RssFeedItem?) {
        if (feedItem == null) {
            clearChannel()
            return
        }
        channelId = feedItem.channel.id
        if (isVisible) {
            if (cachedCaption == null) {
                cachedCaption = getCaption()
            }
            adapter.submitFeed(feedItem)
            updateCaption(feedItem)
        }
    }

    /**
     * Falls back to captionResId when the feed has no name; a value of 0 or less leaves no
     * caption.
     */
    fun updateCaption(feedItem: RssFeedItem?) {
        if (feedItem != null && !TextUtils.isEmpty(feedItem.channel.name)) {
            setCaption(feedItem.channel.name)
        } else {
            setCaption(if (captionResId > 0) context.getText(captionResId) else null)
        }
    }

    /**
     * errorText keeps the message even while hidden, so onVisibilityChanged can show it again.
     */
    fun setErrorMessage(errorMessage: String?) {
        errorText = errorMessage
        if (isVisible) {
            ViewUtils.setTextAndVisibility(findViewById<TextView>(de.talnolor.spf.R.id.home_module_error_text), errorMessage)
        }
    }

    companion object {
        const val NO_VALUE = 0
    }
}
