package app.talnolor

import android.content.Context
import android.content.SharedPreferences
import de.talnolor.spf.R
import java.util.Properties

/**
 * The app's config store: the values of res/raw/haf_config, each overridden by a setting of the same
 * key in the shared preferences [PREFERENCES].
 */
class ResourceConfigStore(context: Context) : ConfigStore {
    private val defaults = Properties().apply {
        context.resources.openRawResource(R.raw.haf_config).use { load(it) }
    }
    private val settings: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun getString(key: String, default: String?): String? =
        settings.getString(key, null) ?: defaults.getProperty(key, default)

    companion object {
        const val PREFERENCES = "config"
    }
}
