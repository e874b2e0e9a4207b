/*
 * At start, sets the app context and one AppConfig as both config instances before the news
 * repository is made.
 */
package app.talnolor

import android.app.Application
import de.talnolor.app.MainConfig
import de.talnolor.utils.AppUtils

/** Creates the app's configuration and its news repository at start. */
class TalnolorApplication : Application() {
    val pushListeners = ArrayList<de.talnolor.ui.notification.viewmodel.PushUpdateListener>()

    override fun onCreate() {
        super.onCreate()
        AppUtils.appContext = this
        val config = AppConfig(this, ResourceConfigStore(this))
        AppConfig.instance = config
        // The same object serves both AppConfig and MainConfig lookups.
        MainConfig.instance = config
        RssRepository.setInstance(RssRepository(RssStore()))
    }
}
