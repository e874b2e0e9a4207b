/*
 * Shorthand extensions: two properties give a screen its navigation state, and the functions
 * forward to ScreenNavigation's navigate and goBack.
 */
package app.talnolor

import de.talnolor.app.screennavigation.ScreenNavigation

/** The screen navigation of a screen's activity. */
val BaseScreenFragment.navigationState: NavigationState get() = getNavigation()

val BaseScreenFragment.navigation: NavigationState get() = getNavigation()

/**
 * Navigates without a navigation action.
 */
fun ScreenNavigation.navigate(screen: BaseScreenFragment, flags: Int) = navigate(screen, null, flags)

fun ScreenNavigation.navigateTo(screen: BaseScreenFragment, action: de.talnolor.app.menu.navigationactions.NavigationAction?, flags: Int) =
    navigate(screen, action, flags)

fun ScreenNavigation.navigateBack(): Boolean = goBack()

/**
 * Scrolls the screen's root view; before that view exists, nothing happens.
 */
fun de.talnolor.ui.planner.screen.ConnectionRequestScreen.scrollTo(y: Int) {
    view?.scrollTo(0, y)
}
