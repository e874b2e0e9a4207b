package de.talnolor.app.menu

import android.content.Context
import android.view.Menu
import app.talnolor.PushEventStore
import de.talnolor.app.menu.navigationactions.Push

/** Fills a drawer's [menu] with the offered navigation actions; [refreshDrawer] fills it again. */
class TalnolorDrawerProvider(private val menu: Menu) {
    /** Shows at the drawer's push entry how many push messages arrived. */
    fun updatePushMessageStatus(context: Context) {
        val item = menu.findItem(NavigationActionProvider.availableActions.indexOf(Push)) ?: return
        val count = PushEventStore.events.values.sumOf { it.size }
        item.title = context.getString(Push.title) + if (count > 0) " ($count)" else ""
    }

    /** Updates the push entry of [provider]'s drawer. */
    class PushStatusUpdater(@JvmField val provider: TalnolorDrawerProvider)

    companion object {
        @JvmStatic
        fun refreshDrawer(provider: TalnolorDrawerProvider) {
            provider.menu.clear()
            NavigationActionProvider.availableActions.forEachIndexed { index, action ->
                provider.menu.add(Menu.NONE, index, index, action.title)
            }
        }
    }
}
