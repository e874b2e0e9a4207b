/*
 * Drives the connection overview end to end under Robolectric, against the HCI stub server held by
 * the rule and, for alerts, a push stub server. Each test starts MainActivity and reaches a
 * ConnectionOverviewFragment, either through navigation or through the home search. It then waits
 * with await until the recycler list has laid out rows, and reads them back as strings through
 * rows and connections. Preferences written by config select the push server URL, group mode, HCI
 * URL and 12-hour time. Tests that store alerts empty PushManager.instance().store at the end,
 * because that single instance is reached by every test.
 */
package app.talnolor

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.data.Location
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.spf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.hci.HciStubServer
import stubs.push.PushStubServer

@RunWith(RobolectricTestRunner::class)
class ConnectionOverviewTest {
    /**
     * The rule exposes the running stub as hci.stub, and its stations supply the locations and
     * expected names used below.
     */
    @get:Rule
    val hci = HciStubRule()
    private lateinit var activity: MainActivity
    /**
     * The request time is two minutes after the test object is built, and every ConnectionRequest
     * made by overview uses it.
     */
    private val time = DateTime().apply { addMinutes(2) }

    /**
     * Writes string pairs into the preferences file named by ResourceConfigStore.PREFERENCES. It
     * uses commit rather than apply, so the values are stored before the call returns.
     */
    private fun config(vararg values: Pair<String, String>) = RuntimeEnvironment.getApplication()
        .getSharedPreferences(ResourceConfigStore.PREFERENCES, Context.MODE_PRIVATE).edit().apply { values.forEach { putString(it.first, it.second) } }.commit()

    /**
     * Finds a stub station by id and encodes it as a location string of @-joined fields: name, x,
     * y and id. first throws if no station matches. The stub defaults to the rule's server; the
     * no-connection test passes its own.
     */
    private fun station(id: String, stub: HciStubServer = hci.stub) =
        stub.stations.first { it.id == id }.let { Location("A=1@O=${it.name}@X=${it.x}@Y=${it.y}@L=${it.id}@") }

    private fun start() {
        // setup takes the activity through create, start and resume, and visible attaches its
        // window so that views can be clicked and measured.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    }

    /**
     * Each call builds a fresh activity, navigates to an overview for the request and waits until
     * the main stage shows that fragment. Of the create arguments, only the last flag, groups,
     * varies between tests.
     */
    private fun overview(from: Location, to: Location, groups: Boolean = false): ConnectionOverviewFragment {
        start()
        activity.screenNavigation.navigate(ConnectionOverviewFragment.create(ConnectionRequest(from, to, time), false, false, null, false, groups), null, 0)
        return await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? ConnectionOverviewFragment }
    }

    /** The rows of the list: a connection's "times | details", a button's or text's text. */
    private fun rows(screen: ConnectionOverviewFragment): List<String> {
        // The list is measured and laid out explicitly at 1080 by 20000 pixels, so that a child
        // exists for every row fitting that height and not just a screenful.
        val list = screen.requireView().findViewById<RecyclerView>(R.id.list_connection)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // A row with a times view is a connection and becomes "times | details". Any other row is
        // cast to TextView and its own text is taken.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            row.findViewById<TextView>(R.id.text_connection_times)?.let { it.text.toString() + " | " + row.findViewById<TextView>(R.id.text_connection_details).text }
                ?: (row as TextView).text.toString()
        }
    }

    /** The connection rows without their prices (those come in later). */
    private fun connections(screen: ConnectionOverviewFragment) = rows(screen).filter { " | " in it }.map { it.substringBefore(", from ") }

    /**
     * Retries until the connection rows pass check, by default until there is at least one. takeIf
     * gives null while check fails, which is the same not-ready value the other await calls use.
     */
    private fun awaitConnections(screen: ConnectionOverviewFragment, check: (List<String>) -> Boolean = { it.isNotEmpty() }) =
        await { connections(screen).takeIf(check) }

    private fun openFirstDetails(screen: ConnectionOverviewFragment): ConnectionDetailsScreen {
        // Waits for connections first so that rows are bound before the search. The first row with
        // a times view is clicked, which skips button rows above it.
        awaitConnections(screen)
        val list = screen.requireView().findViewById<RecyclerView>(R.id.list_connection)
        (0 until list.childCount).map(list::getChildAt).first { it.findViewById<View>(R.id.text_connection_times) != null }.performClick()
        return await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? ConnectionDetailsScreen }
    }

    private fun click(screen: ConnectionOverviewFragment, id: Int) = screen.requireView().findViewById<View>(id).performClick()

    /** The device's last known position is at station [id]. */
    private fun placeDeviceAt(id: String) {
        // Grants fine location, enables GPS and sets a last known fix at the station. Coordinates
        // are divided by a million, so a y of 50100000 becomes latitude 50.1.
        val station = hci.stub.stations.first { it.id == id }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, android.location.Location(LocationManager.GPS_PROVIDER).apply {
                latitude = station.y / 1e6
                longitude = station.x / 1e6
                accuracy = 20f
                time = System.currentTimeMillis()
            })
        }
    }

    @Test
    fun homeSearchFromThePositionListsConnectionsToTheDestinationAndPagesEarlierAndLater() {
        // The device position is set before start so that the home search can begin from the
        // current position.
        placeDeviceAt("8000002")
        start()
        activity.findViewById<View>(R.id.input_home_target).performClick()
        await { activity.findViewById<EditText>(R.id.input_location_name) }.setText("Hafen")
        // Lays out the result list at 4000 pixels high and waits until a row named exactly Hafen
        // appears.
        val hafen = await {
            activity.findViewById<RecyclerView>(R.id.list_location_results)?.let { list ->
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1080, 4000)
                (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.text_location_name)?.text == "Hafen" }
            }
        }
        hafen.performClick()
        // The connections button is awaited until it exists and isShown is true.
        await { activity.findViewById<View>(R.id.button_connections)?.takeIf { it.isShown } }.performClick()
        val screen = await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? ConnectionOverviewFragment }
        val first = awaitConnections(screen)
        val header = screen.requireView().findViewById<TextView>(R.id.connection_overview_summary_header).text.toString()
        // The header starts with the current-position label followed by " - Hafen", because the
        // search started from the device position.
        assertTrue(header, header.startsWith(activity.getString(R.string.haf_current_position) + " - Hafen"))
        // Every connection row of the first page shows a duration in minutes.
        assertTrue(first.all { it.contains(" min") })
        // Waits until every connection row carries its ", from " price text. connections cuts that
        // text off, so the comparisons below do not depend on it.
        await { rows(screen).filter { " | " in it }.takeIf { rows -> rows.all { ", from " in it } } }
        // A connection's arguments carry the tariff that the fare search found, and its fares show.
        val connection = screen.getOverviewViewModel().selectedGroup.value!!.connections[0]
        // The fares screen is built from the selected group's first connection and added with
        // commitNow, so its view exists at once for the adapter check.
        val fares = ConnectionArgsBuilder().putConnection(connection).createFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fares).commitNow()
        assertTrue((fares.requireView() as android.widget.ListView).adapter.count > 0)

        // Paging later must append: the first page stays, in order, at the front of the longer
        // list.
        click(screen, R.id.button_connections_later)
        val later = awaitConnections(screen) { it.size > first.size }
        assertEquals(first, later.take(first.size))
        // Paging earlier must prepend: the previous list stays, in order, at the end.
        click(screen, R.id.button_connections_earlier)
        val earlier = awaitConnections(screen) { it.size > later.size }
        assertEquals(later, earlier.takeLast(later.size))
    }

    @Test
    fun alertButtonSubscribesAnIntervalAlertAndTheMenuHoldsRefreshOnce() {
        // The push stub's URL is written before overview starts the activity. The finally block
        // stops the server and empties the store even if an assertion fails.
        val push = PushStubServer()
        config("PUSH_SERVER_URL" to push.start())
        try {
            val screen = overview(station("8000002"), station("8000016"))
            awaitConnections(screen)
            // The interval alert button is awaited until it is enabled, after the connections have
            // loaded.
            await { screen.requireView().findViewById<View>(R.id.button_push_interval_setup).takeIf { it.isEnabled } }.performClick()
            await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? IntervalPushSetupScreen }
            activity.findViewById<View>(R.id.accept_button).performClick()
            // singleOrNull gives null for zero or several subscriptions, so the wait holds until
            // exactly one is stored.
            val abo = await { PushManager.instance().store.values.singleOrNull() }
            // The push server received one registration, mapping that subscription's id to false.
            assertEquals(mapOf(abo.id to false), push.registrations.values.single())
            val back = await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? ConnectionOverviewFragment }
            // Idling the main looper lets pending menu work run before the options menu is read.
            shadowOf(activity.mainLooper).idle()
            val menu = shadowOf(activity).optionsMenu
            // Refresh is counted by its title and must appear exactly once after returning to the
            // overview.
            assertEquals(1, (0 until menu.size()).count { menu.getItem(it).title == activity.getString(R.string.haf_refresh) })
            // The list shown again still opens its connections.
            assertTrue(openFirstDetails(back).currentConnection != null)
        } finally {
            push.stop()
            PushManager.instance().store.clear()
        }
    }

    @Test
    fun detailsMoreOffersThePushActionsOfTheConnection() {
        // Details are opened from the first connection of the overview.
        val details = openFirstDetails(overview(station("8000016"), station("8000008")))
        // more opens the quick action menu, idles the looper so the dialog shows, and returns the
        // latest dialog. Because every call reopens the menu, its labels reflect the current alert
        // state.
        fun more(): AlertDialog {
            details.requireView().findViewById<View>(R.id.quick_action_more).performClick()
            shadowOf(activity.mainLooper).idle()
            return ShadowDialog.getLatestDialog() as AlertDialog
        }
        fun AlertDialog.labels() = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }
        // pick reopens the menu and clicks the entry at the given label's position.
        fun pick(label: String) = more().run { listView.performItemClick(null, labels().indexOf(label), 0) }
        val set = activity.getString(R.string.haf_pushdialog_set_connection_alert)
        val commuter = activity.getString(R.string.haf_pushdialog_set_commuter_alert)
        val reminder = activity.getString(R.string.haf_pushdialog_set_change_reminder)
        // With no alert set, the menu offers these four entries in this order.
        assertEquals(listOf(set, activity.getString(R.string.haf_pushdialog_individual_alert_settings), commuter, reminder), more().labels())

        // Setting a connection alert stores one subscription bound to this same connection object,
        // and it is not a RepeatingPushAbo.
        pick(set)
        val alert = PushManager.instance().store.values.single()
        assertTrue(alert.connection === details.currentConnection && alert !is RepeatingPushAbo)
        // Once an alert and a reminder exist, the menu begins with delete-alert, lists messages
        // with a count of 0, and ends with delete-reminders.
        pick(reminder)
        val labels = more().labels()
        assertEquals(activity.getString(R.string.haf_pushdialog_delete_connection_alert), labels.first())
        assertTrue(activity.getString(R.string.haf_pushdialog_show_messages) + " [0]" in labels)
        assertEquals(activity.getString(R.string.haf_pushdialog_delete_reminders), labels.last())

        // Deleting the alert empties the store, and the commuter entry then stores a repeating
        // subscription.
        pick(labels.first())
        assertTrue(PushManager.instance().store.isEmpty())
        pick(commuter)
        assertTrue(PushManager.instance().store.values.single() is RepeatingPushAbo)
        // Deleting the reminders brings the set-reminder entry back as the last label.
        pick(labels.last())
        assertEquals(reminder, more().labels().last())
        // Empties the store so that later tests start without alerts.
        PushManager.instance().store.clear()
    }

    @Test
    fun homeOptionsLimitTheChangesOfTheNextHomeSearch() {
        placeDeviceAt("8000002")
        start()
        activity.findViewById<View>(R.id.button_home_options).performClick()
        val options = await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? RequestOptionsScreen }
        // Walks the options view tree one level per sequence element, stopping at a level with no
        // children, and takes the first DetailedSeekBar found.
        options.requireView().findViewById<android.view.ViewGroup>(R.id.options_container).let { group ->
            generateSequence(listOf<View>(group)) { views -> views.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
                .flatten().filterIsInstance<de.talnolor.ui.view.DetailedSeekBar>().first().seekBar.apply { progress = 1; progress = 0 }
        }
        // Setting progress to 1 and then to 0 changes the value whatever the bar started at, so
        // the listener sees 0, which is read back as maxChanges.
        assertEquals(0, options.currentRequestParams().getOptionValue("maxChanges"))
        activity.onBackPressedDispatcher.onBackPressed()
        val search = await { activity.findViewById<de.talnolor.home.view.HomeModuleOneFieldSearchView>(R.id.home_module_search) }
        // Marktplatz to the airport takes a change (to bus 30): with none allowed, nothing is found.
        search.setDestination(station("8000027"))
        // The search is submitted from the home module after returning from the options screen.
        search.submit()
        val screen = await { activity.screenNavigation.getScreen(NavigationState.Stage.MAIN) as? ConnectionOverviewFragment }
        // The only row is the no-connection text.
        assertEquals(listOf(activity.getString(R.string.haf_no_connection)), await { rows(screen).takeIf { it.isNotEmpty() } })
    }

    @Test
    fun noConnectionShowsItsTextAndAFailedSearchItsError() {
        // Inserts a station named Insel at the head of the default network's stations array. Only
        // the station is added, no line.
        val network = HciStubServer.defaultNetwork().replaceFirst("\"stations\": [",
            "\"stations\": [ { \"id\": \"8000099\", \"name\": \"Insel\", \"lat\": 50.1, \"lon\": 10.1, \"zone\": 1 },")
        val island = HciStubServer(network)
        island.start()
        // The app now queries the second server. The start station still comes from the rule's
        // stub, while the target comes from island.
        config(HciExecutor.HCI_URL_KEY to island.hciUrl)
        val empty = overview(station("8000002"), station("8000099", island))
        assertEquals(listOf(activity.getString(R.string.haf_no_connection)), await { rows(empty).takeIf { it.isNotEmpty() } })
        island.stop()

        // Switches back to the rule's server before the second overview.
        config(HciExecutor.HCI_URL_KEY to hci.stub.hciUrl)
        // With the same station as start and target, the search fails. The single row must match
        // the latest toast and differ from the no-connection text.
        val failed = overview(station("8000016"), station("8000016"))
        val text = await { rows(failed).takeIf { it.isNotEmpty() } }.single()
        assertEquals(ShadowToast.getTextOfLatestToast(), text)
        assertTrue(text != activity.getString(R.string.haf_no_connection))
    }

    @Test
    fun groupsToggleTheConnectionsWithoutChanges() {
        // Group mode "2" is set before the overview, which is created with groups = true.
        config("CONNECTION_GROUP_MODE" to "2")
        val screen = overview(station("8000015"), station("8000011"), groups = true)
        val all = awaitConnections(screen)
        val toggles = screen.requireView().findViewById<RecyclerView>(R.id.connection_group_toggle_layout)
        assertEquals(View.VISIBLE, toggles.visibility)
        // Exactly two group toggles are shown.
        assertEquals(2, toggles.adapter!!.itemCount)
        toggles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        toggles.layout(0, 0, 1080, 400)
        (0 until toggles.childCount).map { toggles.getChildAt(it) as TextView }.first { it.text == activity.getString(R.string.haf_group_direct) }.performClick()
        // Waits until the list differs from all. If every connection already had 0 changes, the
        // list would not change, so that case is accepted at once.
        val direct = await { connections(screen).takeIf { it != all } ?: connections(screen).takeIf { all.all { "0 changes" in it } } }
        // The direct group holds exactly the rows of all that have 0 changes, in their order.
        assertEquals(all.filter { "0 changes" in it }, direct)
        assertEquals(activity.getString(R.string.haf_group_direct), screen.requireView().findViewById<TextView>(R.id.text_selected_connection_group).text)
    }

    @Test
    fun switchingGroupsAddsTheListsEventObserversOnce() {
        val screen = overview(station("8000015"), station("8000011"))
        awaitConnections(screen)
        val adapter = screen.requireView().findViewById<RecyclerView>(R.id.list_connection).adapter as ConnectionAdapter
        val shown = screen.getOverviewViewModel().selectedGroup.value!!
        // A second ObserverDispatcher2 receives the shown group, another group over the same
        // connections, and the shown group again.
        val groups = ObserverDispatcher2(adapter, TextView(activity), screen, 2)
        groups.onChanged(shown)
        groups.onChanged(OverviewGroup("direct", "Direct", shown.connections, "other"))
        groups.onChanged(shown)
        // Counts full data changes of the adapter from here on.
        var redraws = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { redraws++ }
        })
        // A single update event must cause exactly one adapter change across all observers
        // registered so far, in spite of the group switches above.
        screen.getOverviewViewModel().updateEvents.value = de.talnolor.utils.livedata.Event(Unit)
        assertEquals(1, redraws)
    }

    @Test
    fun rowTimesFollowThe24HourSetting() {
        // Set before overview builds the activity, so the rows use 12-hour times.
        config("12_HOURS_TIME" to "true")
        val twelve = awaitConnections(overview(station("8000002"), station("8000016")))
        // In 12-hour mode a row looks like "9:05 AM - 9:17 AM | …", with one or two hour digits.
        assertTrue(twelve.first(), Regex("\\d{1,2}:\\d\\d [AP]M - \\d{1,2}:\\d\\d [AP]M \\| .*").matches(twelve.first()))
        config("12_HOURS_TIME" to "false")
        // A new overview builds a new activity after the setting changes.
        val twentyFour = awaitConnections(overview(station("8000002"), station("8000016")))
        // In 24-hour mode the hours have two digits, for example "09:05 - 09:17 | …".
        assertTrue(twentyFour.first(), Regex("\\d\\d:\\d\\d - \\d\\d:\\d\\d \\| .*").matches(twentyFour.first()))
    }
}
