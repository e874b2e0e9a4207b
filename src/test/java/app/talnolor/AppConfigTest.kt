/*
 * Robolectric tests of AppConfig, which reads its settings through ResourceConfigStore's shared
 * preferences. One test checks that the flavour overlays are applied to the connection options,
 * and the other checks how the 12-hour time setting, including its AUTO value, decides
 * is24HourTime.
 */
package app.talnolor

import android.content.Context
import org.robolectric.RuntimeEnvironment
import de.talnolor.app.MainConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun setting(key: String, value: String) {
        // commit writes the value synchronously, so an AppConfig built right afterwards sees it.
        context.getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit()
    }

    @Test
    fun connectionOptionsTakeFlavorOverlayOnce() {
        val base = AppConfig.instance.getConnectionOptions()
        assertEquals("false", base["barrierFree"]!!["default"].asString)
        // The same map comes back on a second call, so one AppConfig keeps its connection options.
        assertSame(base, AppConfig.instance.getConnectionOptions())

        // The list also names an unknown flavour. The checks below still expect the barrierfree
        // overlay and the other options to apply.
        setting("FLAVORS", "barrierfree,missing")
        val config = AppConfig(context, ResourceConfigStore(context))
        MainConfig.instance = config
        val options = config.getConnectionOptions()
        assertEquals("true", options["barrierFree"]!!["default"].asString)
        assertEquals(5, options["minChangeTime"]!!["min"].asInt)
        assertEquals(-1, options["maxChanges"]!!["default"].asInt)
        assertEquals(1023, config.defaultConnectionProductBits)
    }

    @Test
    fun twelveHourSettingAndAutoFollowingSystem() {
        setting("12_HOURS_TIME", "true")
        assertFalse(AppConfig(context, ResourceConfigStore(context)).is24HourTime())
        setting("12_HOURS_TIME", "false")
        assertTrue(AppConfig(context, ResourceConfigStore(context)).is24HourTime())
        // With AUTO the result follows the system's 24-hour setting, which ShadowSettings
        // switches. A new AppConfig is built after each change.
        setting("12_HOURS_TIME", "AUTO")
        ShadowSettings.set24HourTimeFormat(false)
        assertFalse(AppConfig(context, ResourceConfigStore(context)).is24HourTime())
        ShadowSettings.set24HourTimeFormat(true)
        assertTrue(AppConfig(context, ResourceConfigStore(context)).is24HourTime())
    }
}
