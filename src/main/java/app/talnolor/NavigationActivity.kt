package app.talnolor

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.NavigationActionProvider

/** A screen that keeps an action ([deferredAction]) until it can run it. */
interface DeferredActionHost {
    var deferredAction: Runnable?

    companion object {
        /** Runs the host's kept action once, if it has one. */
        @JvmStatic
        fun runDeferredAction(host: DeferredActionHost) {
            val action = host.deferredAction ?: return
            host.deferredAction = null
            action.run()
        }
    }
}

/** The app's feature switches: its configuration. */
typealias FeatureConfig = MainConfig

/** The layout of screens: a main slot and a details slot beside it. */
class ScreenLayout {
    enum class Slot { MAIN, DETAILS }
}

/** The screens of a [NavigationActivity] in the order shown, each on its slot; the last is the current one. */
class ScreenStack {
    private val entries = ArrayList<Pair<ScreenLayout.Slot, BaseScreenFragment>>()

    val current: BaseScreenFragment
        get() = entries.last().second

    fun push(slot: ScreenLayout.Slot, screen: BaseScreenFragment) {
        entries.add(slot to screen)
    }

    /** The last screen shown on [slot], if any. */
    fun screenAt(slot: ScreenLayout.Slot): BaseScreenFragment? = entries.lastOrNull { it.first == slot }?.second

    fun depth(): Int = entries.size
}


/** A navigation drawer with a title over its entries; the entry of the current navigation action is checked. */
class DrawerManager(private val navigationView: NavigationView, private val titleView: TextView) {
    /** Checks the entry of the navigation action [tag] (entries carry their actions' titles). */
    fun setActiveItem(tag: String?) {
        val title = NavigationActionProvider.getAction(tag)?.let { navigationView.context.getString(it.title) }
        val menu = navigationView.menu
        for (i in 0 until menu.size()) menu.getItem(i).let { it.isCheckable = true; it.isChecked = it.title == title }
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }
}

/**
 * An activity that stacks its screens in [screenStack] and keeps its title, its drawer ([drawerManager],
 * if it has one) and its [menuProvider] in step with the current screen.
 */
abstract class NavigationActivity : AppCompatActivity() {
    val screenStack = ScreenStack()
    var drawerManager: DrawerManager? = null
    var menuProvider: NavigationMenuProvider? = null
}
