package de.talnolor.data.rss

/**
 * A news channel of the channel list: its feed is loaded from [url]. [name] is the list's name, else
 * the feed's title; [pushId] is the channel's push subscription, if any.
 */
data class RssChannel(val id: String, val url: String, var name: String, val pushId: String? = null)
