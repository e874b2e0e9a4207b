package app.talnolor

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData

/** A screen of a booking: it shows while it loads, and tells [notifier] when the booking changed. */
open class BookingFragment : BaseFragment() {
    /** Told that the bookings changed (or are being changed). */
    class BookingNotifier {
        val changed = MutableLiveData<Boolean>()

        fun notifyChanged(context: Context, changed: Boolean) {
            this.changed.value = changed
        }
    }

    val notifier = BookingNotifier()
    var loading = false
        private set

    fun setLoading(loading: Boolean) {
        this.loading = loading
        view?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
    }
}
