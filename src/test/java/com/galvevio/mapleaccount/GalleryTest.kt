/*
 * Tests the photo gallery against a real HTTP server, run from stubs/photo-server as a separate
 * Java process on a free local port. setUp starts it, waits for its socket, points the app's
 * search URL at it and opens the gallery, whose first search fills three results; tearDown kills
 * the process. search types a word and a count, taps search and waits for the refresh spinner to
 * stop. grid reads the shown page URLs from the adapter's current list.
 */
package com.galvevio.mapleaccount

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvevio.mapleaccount.network.GalleryAdapter
import com.galvevio.mapleaccount.network.NetWorkViewModel
import com.google.android.material.navigation.NavigationView
import java.net.ServerSocket
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /**
     * Binding port 0 lets the system choose a free port; the socket is then closed so the server
     * can bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private lateinit var server: Process
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        server = ProcessBuilder("java", "stubs/photo-server/PhotoServer.java", "$port").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        // Waits up to 30 seconds for the server to accept a connection, failing early if its
        // process has exited.
        val deadline = System.currentTimeMillis() + 30000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            assertTrue("photo server did not start", server.isAlive && System.currentTimeMillis() < deadline)
            Thread.sleep(100)
        }
        // Stored before the app process and page start, so the gallery's requests go to the local
        // server.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingData", Context.MODE_PRIVATE).edit()
            .putString("photoSearchUrl", "$base/api/").apply()
        TestSupport.startProcess()
        activity = FlowKit.launchMain()
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.toolFragment, 0)
        TestSupport.settle()
        activity.findViewById<Button>(R.id.btnGalleryShow).performClick()
        TestSupport.settle()
        // The first search ("beauty") runs on opening.
        settleUntil { grid().size == 3 }
    }

    @After
    fun tearDown() {
        server.destroy()
        server.waitFor()
    }

    /**
     * Polls in short settle steps for up to 20 seconds, since the reply arrives on another thread,
     * then settles once more so the UI applies it; a timeout is left to the assertions that
     * follow.
     */
    private fun settleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < deadline) TestSupport.settle(2)
        TestSupport.settle(5)
    }

    private fun recycler() = activity.findViewById<RecyclerView>(R.id.recyclerViewGallery)

    private fun grid() = (recycler().adapter as GalleryAdapter).currentList.map { it.pageUrl }

    private fun spinner() = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshGallery)

    private fun search(word: String, count: String) {
        activity.findViewById<EditText>(R.id.editGallerySearchWord).setText(word)
        activity.findViewById<EditText>(R.id.editGallerySearchSize).setText(count)
        activity.findViewById<Button>(R.id.btnSearchImage).performClick()
        assertTrue(spinner().isRefreshing)
        settleUntil { !spinner().isRefreshing }
    }

    @Test
    fun searchShowsMatchesUpToCountAndOpensViewer() {
        // A count of 250 is written back as the cap of 100, and the server matches flower with
        // photos 1, 3 and 6.
        search("flower", "250")
        assertEquals("100", activity.findViewById<EditText>(R.id.editGallerySearchSize).text.toString())
        assertEquals(listOf(1, 3, 6).map { "$base/photos/$it" }, grid())

        search("nature", "2")
        assertEquals(listOf(4, 6).map { "$base/photos/$it" }, grid())
        assertEquals(2, recycler().childCount)

        recycler().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        TestSupport.settle()
        // The viewer counts from 1, so the second of two photos shows 2/2.
        assertEquals("2/2", activity.findViewById<TextView>(R.id.txtImagePositon).text.toString())
        activity.findViewById<Button>(R.id.btnGetHighLevelImage).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("$base/photos/6"), intent.data)
    }

    @Test
    fun sizeWithMoreDigitsThanAnIntIsClampedTo100() {
        // Eleven digits overflow Int, yet the field is clamped to 100 rather than rejected.
        search("flower", "99999999999")
        assertEquals("100", activity.findViewById<EditText>(R.id.editGallerySearchSize).text.toString())
        assertEquals(listOf(1, 3, 6).map { "$base/photos/$it" }, grid())
    }

    @Test
    fun leavingTheGalleryLeavesNoObserverAndComingBackShowsTheResults() {
        // Choosing the tool page again replaces the gallery, and the search LiveData must lose the
        // gallery's observer with it.
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.toolFragment, 0)
        TestSupport.settle()
        assertFalse(ViewModelProvider(activity).get(NetWorkViewModel::class.java).photoSearchItem.hasObservers())
        activity.findViewById<Button>(R.id.btnGalleryShow).performClick()
        TestSupport.settle()
        assertEquals(3, grid().size)
    }

    @Test
    fun unknownWordAndFailedRequestStopTheSpinner() {
        search("zebra", "20")
        assertFalse(spinner().isRefreshing)
        assertEquals(emptyList<String>(), grid())
        assertEquals(0, recycler().childCount)

        // With the server gone the request fails; the spinner must still stop and the grid must
        // stay empty.
        server.destroy()
        server.waitFor()
        search("flower", "20")
        assertFalse(spinner().isRefreshing)
        assertEquals(emptyList<String>(), grid())
    }
}
