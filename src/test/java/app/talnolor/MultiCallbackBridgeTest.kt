/*
 * Checks that MultiCallbackBridge routes each callback to the target it was built with, using the
 * integer passed beside that target. The first test wires an OptionsAdapter to a real
 * NetworkMapDownloader. It then feeds the bridge three map selections: a null one, one not yet
 * downloaded and one already downloaded. The second test checks that refresh confirmations act
 * only when confirmed, once on a ListBinding and once on a TicketFragment's entry list.
 */
package app.talnolor

import de.talnolor.tracking.Webbug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiCallbackBridgeTest {
    @Test
    fun mapSelectionQueuesMissingMapsAndForwardsDownloadedOnes() {
        val adapter = OptionsAdapter()
        val downloader = NetworkMapDownloader()
        val progress = ArrayList<Map<String, Int>>()
        // Each progress report is copied into a new HashMap, so later changes to the same map
        // object cannot alter the entries already recorded.
        downloader.listeners.add(NetworkMapDownloader.ProgressListener { progress.add(HashMap(it)) })
        // Connects the adapter's download bridge to the downloader, so a selected map that is
        // missing goes to the downloader instead of the selection listener.
        adapter.downloadBridge.downloadListener = OptionsAdapter.DownloadListener(downloader)
        val selected = ArrayList<NetworkMap?>()
        adapter.mapSelectionListener = OptionsAdapter.MapSelectionListener { selected.add(it) }
        val bridge = MultiCallbackBridge(adapter, 0)

        bridge.onMapSelected(null)
        val missing = NetworkMap("north", downloadable = true, downloaded = false)
        bridge.onMapSelected(missing)
        val present = NetworkMap("south", downloadable = true, downloaded = true)
        bridge.onMapSelected(present)

        // One download for "north", reported at 0 then at 100; the already downloaded "south"
        // produces no progress at all.
        assertEquals(listOf(mapOf("north" to 0), mapOf("north" to 100)), progress)
        assertTrue(missing.isDownloaded())
        assertEquals("networkmap-download-pressed", Webbug.events.last())
        // Only the downloaded map reaches the selection listener; the null selection and the
        // missing map are both held back.
        assertEquals(listOf<NetworkMap?>(present), selected)
    }

    @Test
    fun confirmationsActOnlyWhenConfirmed() {
        var wentBack = 0
        val binding = ListBinding { wentBack++ }
        // Passing false must leave the callback uncalled; the following call with true must call
        // it exactly once.
        MultiCallbackBridge(binding, 3).onRefreshRequested(false, 0)
        assertEquals(0, wentBack)
        MultiCallbackBridge(binding, 3).onRefreshRequested(true, 0)
        assertEquals(1, wentBack)

        val tickets = TicketFragment()
        // Entries a and c are created with true and b with false; after the confirmed refresh only
        // the entry created with false is left.
        listOf("a" to true, "b" to false, "c" to true).forEach { tickets.listModel.entries.add(TicketFragment.Entry(it.first, it.second)) }
        MultiCallbackBridge(tickets, 15).onRefreshRequested(true, 0)
        assertEquals(listOf("b"), tickets.listModel.entries.map { it.data })
    }
}
