/*
 * Calls several small dispatcher types directly, each built from a target and an integer, and
 * checks what their run or apply leaves behind. The targets are a journey fragment, a list model
 * wired to its adapter, a camera shutdown future, a board menu value mapper, and a journey store
 * task run with no network.
 */
package app.talnolor

import android.net.ConnectivityManager
import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import de.talnolor.data.Journey
import de.talnolor.data.takemethere.TakeMeThereItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Rules of the merged-lambda dispatchers that no job test takes. */
@RunWith(RobolectricTestRunner::class)
class DispatcherRulesTest {
    @Test
    fun aJourneyHandedToTheStopListIsTakenOnlyOnceTheListIsCreated() {
        val journey = Journey("1", "Bus 7", 3, "Zoo", DateTime())
        val detached = JourneyDetailsFragment()
        ActionRunnable2(detached, journey, 22).run()
        // The fragment was never added to an activity, so run leaves its journey unset.
        assertNull(detached.journey)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = JourneyDetailsFragment.newInstance(journey)
        // commitNow adds the fragment synchronously, so it is created before run is called.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, shown).commitNow()
        val other = Journey("2", "Tram 2", 2, "Hafen", DateTime())
        ActionRunnable2(shown, other, 22).run()
        // The fragment holds the same instance that was passed in, and its header adapter now
        // exists.
        assertSame(other, shown.journey)
        assertNotNull(shown.headerInfoAdapter)
    }

    @Test
    fun theTakeMeThereListTakesEachNewListOfItsEntriesWhole() {
        val model = TakeMeThereListModel()
        // Called before any entries are set; the assignments made after it still reach the
        // adapter.
        DispatchRunnable3(model, 23).run()
        val home = TakeMeThereItem("Home", "home")
        model.entries.value = mutableListOf(home)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(home), model.adapter.currentList)
        val work = TakeMeThereItem("Work", "work")
        model.entries.value = mutableListOf(work, home)
        // await polls because the second list may reach the adapter later. It must arrive whole
        // and in its new order, work before home.
        assertEquals(listOf(work, home), await { model.adapter.currentList.takeIf { it.size == 2 } })
    }

    @Test
    fun cameraShutdownWithoutASchedulerThreadStillCompletes() {
        // This executor runs each task on the calling thread, so anything submitted to it has
        // finished before getFuture returns, and isDone holds at once.
        val cameraX = androidx.camera.core.CameraX().apply { mCameraExecutor = java.util.concurrent.Executor { it.run() } }
        assertTrue(CallbackToFutureAdapter.getFuture(CameraResolver(cameraX, 1)).isDone)
    }

    @Test
    fun theBoardMenuDescribesNoOptionAsNull() {
        assertNull(ValueMapper(StationTableNavigationMenuFragment(RuntimeEnvironment.getApplication()), 2).apply(null))
    }

    @Test
    fun aJourneyStoreTaskUpdatesTheStoreFirstAndIsOfflineWithoutANetwork() {
        val app = RuntimeEnvironment.getApplication()
        // With no active network, the device counts as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val journey = Journey("1", "Bus 7", 3, "Zoo", DateTime())
        val errors = ArrayList<ConnectionError>()
        val host = object : JourneyStoreTask.Host {
            override fun showError(request: JourneyStoreTask.Request?, error: ConnectionError) {
                errors += error
            }

            // Any result delivered while offline fails the test.
            override fun showResult(journey: Journey) = throw AssertionError("no result offline")
        }
        val store = JourneyStore()
        TaskRunnable(JourneyStoreTask(app, store, JourneyStoreTask.Request(journey), "mine", false, host), 18).run()
        // The store entry for id 1 holds the passed value even though the request then fails
        // offline, so the store is updated first.
        assertEquals("mine", store.entries["1"]!!.second)
        // single also requires that exactly one error was reported.
        assertEquals(ConnectionError.ErrorCode.DEVICE_OFFLINE, errors.single().errorCode)

        TaskRunnable(JourneyStoreTask(app, store, JourneyStoreTask.Request(journey), null, true, host), 18).run()
        // Given null and true, the task removes the entry instead.
        assertTrue(store.entries.isEmpty())
    }
}
