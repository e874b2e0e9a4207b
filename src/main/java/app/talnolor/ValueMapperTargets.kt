package app.talnolor

import android.content.Context
import androidx.lifecycle.LiveData

/** The options of a station board: its request. */
typealias Option = StationBoardRequest

/** The station board's menu, which describes the board's options. */
class StationTableNavigationMenuFragment(val context: Context)

/** The list of map themes to choose from; its last row adds a theme. */
class ChooseMapThemeAdapter(val items: List<Any?>)

/** The product search: its list refreshes by a swipe only while [swipeRefreshable] holds. */
class ProductSearchFragment(val swipeRefreshable: LiveData<Boolean>)
