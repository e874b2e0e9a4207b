package app.talnolor

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** A list of options that is pulled to load again; its [Loader] puts the loaded [adapter] in the list. */
open class OptionsFragment : BaseScreenFragment() {
    lateinit var recyclerView: RecyclerView
    var adapter: RecyclerView.Adapter<*>? = null
    var swipeRefresh: SwipeRefreshLayout? = null

    /** Loads the options of [outer]. */
    class Loader(val outer: OptionsFragment)
}
