package app.talnolor

import android.graphics.BitmapFactory
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import de.talnolor.data.rss.RssItem
import de.talnolor.spf.R
import de.talnolor.utils.ViewUtils

/**
 * Shows [item] in a news item view: title, date (in [dateFormat], else the device's medium date
 * format) and its downloaded picture.
 */
fun View.bindRssItem(item: RssItem, dateFormat: java.text.DateFormat?) {
    ViewUtils.setTextAndVisibility(findViewById<TextView>(R.id.news_item_title), item.title)
    findViewById<TextView>(R.id.news_item_date)?.text = (dateFormat ?: DateFormat.getMediumDateFormat(context)).format(item.date)
    val data = item.image?.data
    findViewById<ImageView>(R.id.news_item_image)?.setImageBitmap(data?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
}
