/*
 * Brings the activity's keyboard, menus, drawer, bottom navigation, toolbar and overlay in line
 * with the screen now shown. Each setting follows what that screen supports, the activity's own
 * features and the back stack size.
 */
package app.talnolor

import android.view.View
import de.talnolor.app.menu.navigationactions.LiveMap
import de.talnolor.app.menu.navigationactions.MobilityMap
import de.talnolor.spf.R
import de.talnolor.utils.AppUtils
import de.talnolor.utils.ViewUtils

class NavigationUiUpdater(val activity: MainActivity) : NavigationListener {
    override fun updateNavigationUi() {
        val container = activity.contentContainer
        if (container != null) {
            AppUtils.hideKeyboard(activity, container)
        }
        activity.closeOptionsMenu()
        val mainStageScreen = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)
        val detailsStageScreen = activity.screenNavigation.getScreen(NavigationState.Stage.DETAILS)
        // MAIN wins over DETAILS; with neither screen present only the keyboard and options menu
        // are closed before returning.
        val activeScreen = mainStageScreen ?: detailsStageScreen
        if (activeScreen == null) {
            return
        }
        HciUtils.setNavigationBannerActivated(activity, activeScreen.supportsNavigationBanner())
        activity.invalidateOptionsMenu()
        if (activity.hasNavigationDrawer() && activity.navigationDrawerManager != null) {
            activity.navigationDrawerManager.closeDrawer()
            activity.navigationDrawerManager
                .setSwipeWhenDisabled(activeScreen.supportsNavigationDrawer())
            if (activity.screenNavigation.currentAction != null && activity.navigationDrawerManager != null) {
                val mainScreen = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)
                val detailScreen = activity.screenNavigation.getScreen(NavigationState.Stage.DETAILS)
                // A back stack of 0 or 1 counts as single, so with a disabled drawer size 1 hides
                // the up arrow and size 2 shows it.
                val singleFragment = activity.screenNavigation.getBackStackSize() <= 1
                if (activity.navigationDrawerManager != null) {
                    if (activity.navigationDrawerManager.isDrawerDisabled()) {
                        val appBar = activity.getAppBar()
                        appBar?.setDisplayHomeAsUpEnabled(!singleFragment)
                    } else {
                        // Because && binds tighter than ||, each screen is tested as its own
                        // group: the drawer is enabled only for a single fragment whose main or
                        // details screen supports the drawer and has no internal back states.
                        activity.navigationDrawerManager
                            .setDrawerEnabled(
                                singleFragment && (mainScreen != null &&
                                            mainScreen.supportsNavigationDrawer() &&
                                            !mainScreen.hasInternalBackStates() || detailScreen != null &&
                                            detailScreen.supportsNavigationDrawer() &&
                                            !detailScreen.hasInternalBackStates())
                            )
                    }
                }
            }
        } else if (!activity.hasNavigationDrawer()) {
            // With no drawer in this activity, an existing manager has the drawer and
            // swipe-when-disabled turned off.
            if (activity.navigationDrawerManager != null) {
                activity.navigationDrawerManager.setDrawerEnabled(false)
                activity.navigationDrawerManager.setSwipeWhenDisabled(false)
            }
        }
        ViewUtils.setVisible(
            activity.bottomNavigationView,
            activity.hasBottomNavigation() && activeScreen.supportsBottomNavigation()
        )
        activity.updateBottomNavigation()
        val mainScreen = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)
        // The toolbar is left alone while the main screen shows as a dialog, or on a tablet shows
        // as a tablet dialog.
        if (mainScreen != null && !mainScreen.showsDialog
            && (!AppUtils.isTabletLayout || !mainScreen.showsDialogOnTablets())
        ) {
            activity
                .findViewById<View>(R.id.toolbar)
                ?.visibility =
                    if (mainScreen.hidesAppBarOnShow()) View.GONE else View.VISIBLE
        }
        // updateOverlay runs when the overlay is visible, or when the action is MobilityMap or
        // LiveMap with more than one back stack entry; !== compares identity with those objects.
        val overlay = activity.overlayFragment
        if (overlay == null || !overlay.isVisible) {
            val navigation = activity.screenNavigation
            val action = navigation.currentAction
            if ((action !== MobilityMap && action !== LiveMap) || navigation.getBackStackSize() <= 1) {
                return
            }
        }
        activity.updateOverlay()
    }
}
