package app.talnolor

import androidx.appcompat.app.AlertDialog

/** A list screen that shows a load dialog while it loads. */
open class BaseListFragment : BaseScreenFragment() {
    var loadDialog: AlertDialog? = null
}
