package app.talnolor

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.MutableLiveData
import de.talnolor.data.Location
import de.talnolor.data.Stop

/** "My train": the journey the user takes, stop by stop; a stop's menu opens its board or makes it the start. */
class MyTrainFragment : BaseScreenFragment() {
    val startLocation = MutableLiveData<Location?>()
}

/** The choice in a stop's menu of "my train": the stop's board, or the stop as the start of a search. */
class StopMenuClickHandler(private val fragment: MyTrainFragment, private val stop: Stop, @Suppress("UNUSED_PARAMETER") kind: Int) :
    PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == de.talnolor.spf.R.id.menu_take_location_as_start) {
            fragment.startLocation.value = stop.location
        } else {
            fragment.getNavigation().navigate(openLocationScreen(null, stop.location, null), null, 0)
        }
        return true
    }
}
