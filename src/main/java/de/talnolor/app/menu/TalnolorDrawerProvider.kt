package de.talnolor.app.menu

import android.view.Menu

/** Fills a drawer's [menu] with the offered navigation actions; [refreshDrawer] fills it again. */
class TalnolorDrawerProvider(private val menu: Menu) {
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
