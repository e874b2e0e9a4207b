/*
 * Runs each test against a fresh PushStubServer. Its address is written to the app preferences
 * before MainActivity is built, so the activity starts with that address already stored. Helpers
 * drive the real screens through the navigation drawer and buttons, waiting with await after each
 * step until the expected screen or stored alert appears. tearDown stops the stub and empties the
 * alert store reached through PushManager.instance(), so alerts saved in one test are not seen by
 * the next.
 */
package app.talnolor

import android.content.Context
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import de.talnolor.spf.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.push.PushStubServer
import java.time.DayOfWeek

/** The Push entry's alerts list, the interval alert's setup with its repeat days, and the pause switch, against the push stub. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class PushAlertsScreenTest {
    /**
     * Created in a field initializer, so each test instance starts its own stub before the init
     * block reads its base URL.
     */
    private val stub = PushStubServer().also { it.start() }
    private val activity: MainActivity

    init {
        // commit() writes synchronously, so the URL is stored before the activity below is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString("PUSH_SERVER_URL", stub.baseUrl).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    }

    @After
    fun tearDown() {
        stub.stop()
        PushManager.instance().store.clear()
    }

    private fun screen() = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)

    private fun openAlerts(): PushAlertsScreen {
        val menu = activity.findViewById<NavigationView>(R.id.navigation_view).menu
        // Looks up the drawer entry by its English title, which the "en" qualifier above keeps
        // stable.
        menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Alerts" }.itemId, 0)
        return await { screen() as? PushAlertsScreen }
    }

    /** Sets up an interval alert on Tuesdays only through the alerts screen. */
    private fun subscribeTuesdays() {
        openAlerts()
        activity.findViewById<Button>(R.id.button_push_interval_setup).performClick()
        await { screen() as? IntervalPushSetupScreen }
        activity.findViewById<Button>(R.id.button_push_repeat).performClick()
        await { screen() as? PushRepeatFragment }
        val days = activity.findViewById<LinearLayout>(R.id.checkboxes_container)
        (0 until days.childCount).map { days.getChildAt(it) as CheckBox }.filterIndexed { i, _ -> i != 1 }.forEach { it.performClick() }
        activity.findViewById<Button>(R.id.accept_button).performClick()
        await { screen() as? IntervalPushSetupScreen }
        activity.findViewById<Button>(R.id.accept_button).performClick()
        // Waits until the store holds exactly one alert; singleOrNull gives null both while it is
        // empty and if it ever holds more than one.
        await { PushManager.instance().store.values.singleOrNull() }
    }

    @Test
    fun theRepeatDaysOfAnIntervalAlertAreSavedAndSubscribed() {
        subscribeTuesdays()
        val abo = PushManager.instance().store.values.single() as RepeatingPushAbo
        assertEquals(setOf(DayOfWeek.TUESDAY), abo.repeatDays)
        // The stub must record exactly one registration, mapping this alert's id to false, the
        // unpaused state.
        assertEquals(mapOf(abo.id to false), stub.registrations.values.single())
        openAlerts()
        // The first row of the alerts list must mention the repeat day in its English short form.
        assertTrue(activity.findViewById<LinearLayout>(R.id.list_push_alerts).getChildAt(0).let { it as android.widget.TextView }.text.contains("Tue"))
    }

    @Test
    fun thePauseSwitchPausesTheSubscriptions() {
        subscribeTuesdays()
        openAlerts()
        val pause = activity.findViewById<SwitchMaterial>(R.id.switch_push_pause)
        assertEquals(false, pause.isChecked)
        pause.performClick()
        // First waits until the stub records the subscription as true. Then waits until the switch
        // is enabled again and checked.
        await { stub.registrations.values.single().values.singleOrNull()?.takeIf { it } }
        await { pause.takeIf { it.isEnabled && it.isChecked } }
    }
}
