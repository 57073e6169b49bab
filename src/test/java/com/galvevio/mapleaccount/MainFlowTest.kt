/*
 * Drives the main activity through its launch, its quick-entry notification and its back handling
 * under Robolectric, with FlowKit gathering the helpers the flow tests share. FlowKit reaches the
 * app's own database through a single-thread executor and the settings through the "settingData"
 * preferences, and it launches MainActivity fully set up before the tests read navigation,
 * WorkManager and shadow application state. Preferences written with commit() before a launch
 * decide what that launch does, so they have to be set first.
 */
package com.galvevio.mapleaccount

import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.galvevio.mapleaccount.room.Item
import com.galvevio.mapleaccount.room.ItemDao
import com.galvevio.mapleaccount.room.ItemDatabase
import com.galvevio.mapleaccount.service.ToolService
import com.google.android.material.navigation.NavigationView
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Shared by the flow tests: the app's database off the main thread, its prefs, and the texts a user sees. */
internal object FlowKit {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * The preference file whose switches the tests write before launching, so that the activity
     * starts with them.
     */
    val prefs: SharedPreferences get() = app.getSharedPreferences("settingData", Context.MODE_PRIVATE)

    /**
     * Runs block on a new single-thread executor and waits on get(), so the database is used off
     * the calling thread while the result still comes back synchronously. An exception thrown in
     * block arrives wrapped by get(), and the finally block shuts the executor down so that no
     * call leaves a thread behind.
     */
    fun <T> dao(block: (ItemDao) -> T): T {
        val executor = Executors.newSingleThreadExecutor()
        try {
            return executor.submit(Callable {
                block(ItemDatabase.getDatabase(app, CoroutineScope(SupervisorJob())).itemDao())
            }).get()
        } finally {
            executor.shutdown()
        }
    }

    /**
     * Sorted by id rather than by date, so rows come back in the order their ids were assigned.
     */
    fun stored(): List<Item> = dao { it.loadAllItemsASC() }.sortedBy { it.id }

    /**
     * Defaults to noon so the instant sits well inside the given local day in the system zone.
     */
    fun millis(day: LocalDate, hour: Int = 12) = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    fun store(vararg items: Item): List<Long> = dao { it.insertItem(*items) }

    fun launchMain(): MainActivity {
        // setup() carries the activity through create, start and resume before the settle call
        // lets pending work run.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.settle()
        return activity
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    fun shownTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            // isShown is false when the view or any ancestor is hidden, so returning here skips a
            // hidden subtree whole; texts are gathered depth-first in child order, and blank ones
            // are left out.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
        return texts
    }
}

@RunWith(RobolectricTestRunner::class)
class MainFlowTest {
    private val app get() = FlowKit.app

    @Before
    fun setUp() = TestSupport.startProcess()

    private fun nav(activity: MainActivity): NavController = activity.findNavController(R.id.fragment)

    @Test
    fun startShowsTipsOnceUnderWhichIndexOpensEnqueuesReminderAndStartsQuickEntry() {
        val activity = FlowKit.launchMain()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.use_tips_content), shadowOf(dialog).message.toString())
        assertEquals(R.id.indexFragment, nav(activity).currentDestination?.id)
        assertEquals(app.getString(R.string.index_month_cost), FlowKit.text(activity.window.decorView, R.id.txtCostTitle))
        // get() blocks on the future, and single() fails the test unless exactly one work item
        // exists under the unique name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("workName").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue("simple" in work.tags)
        assertEquals(ToolService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        dialog.dismiss()
        // A second launch after the dismissal must show no dialog at all, so the tips appear only
        // on the first start.
        FlowKit.launchMain()
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
    }

    @Test
    fun startWithReminderAndQuickEntryOffEnqueuesNothingAndStopsTheService() {
        // commit() writes synchronously, so both switches are already off when the activity reads
        // them on launch.
        FlowKit.prefs.edit().putBoolean("isDailyPush", false).putBoolean("isOpenFastAccount", false).commit()
        FlowKit.launchMain()
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("workName").get().isEmpty())
        assertNull(shadowOf(app).nextStartedService)
        // Instead of being started, the service is explicitly stopped.
        assertEquals(ToolService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun quickEntryNotificationShowsTheSumsAndItsEditButtonOpensEditActivity() {
        val today = LocalDate.now()
        FlowKit.store(
            Item(FlowKit.millis(today), 0, "12.5", 1, "lunch"),
            Item(FlowKit.millis(today), 1, "100", 1, "pay")
        )
        val service = Robolectric.buildService(ToolService::class.java).create().get()
        // Creating the service alone posts the foreground notification under id 110, whose panel
        // is read below.
        assertEquals(110, shadowOf(service).lastForegroundNotificationId)
        FlowKit.launchMain()

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Inflates the notification's RemoteViews into a throwaway FrameLayout so that its
        // TextViews can be read like any other view.
        val panel = shadowOf(manager).getNotification(110).contentView.apply(app, FrameLayout(app))
        // Each sum shows its title, a newline and the amount as stored: 100 of income and 12.5 of
        // cost from today's two items.
        assertEquals(app.getString(R.string.index_month_income) + "\n100", FlowKit.text(panel, R.id.txtNotIncome))
        assertEquals(app.getString(R.string.index_month_cost) + "\n12.5", FlowKit.text(panel, R.id.txtNotCost))

        // Drains the activities started earlier, so the next one read can only come from the
        // broadcast below.
        while (shadowOf(app).nextStartedActivity != null) Unit
        val edit = Intent("com.galvevio.mapleaccount.MY_EDIT_BROADCAST")
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null otherwise, so !!
        // fails the test unless a broadcast with this action and request code 10 is already
        // registered.
        PendingIntent.getBroadcast(app, 10, edit, PendingIntent.FLAG_NO_CREATE)!!.send()
        TestSupport.settle(5)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(EditActivity::class.java.name, started.component?.className)
        // -1 is also getLongExtra's default, so this passes whether the id extra is -1 or absent.
        assertEquals(-1L, started.getLongExtra("id", -1))
    }

    /** Back, then the frames that move the drawer (Robolectric draws none, and the drawer slides as it is drawn). */
    private fun back(activity: MainActivity) {
        activity.onBackPressed()
        slide(activity.findViewById(R.id.drawerLayout))
    }

    /**
     * Ten rounds of settling, each followed by computeScroll, step the drawer's slide forward in
     * place of the frames that Robolectric never draws.
     */
    private fun slide(drawer: DrawerLayout) = repeat(10) {
        TestSupport.settle(1)
        drawer.computeScroll()
    }

    @Test
    fun backGoesPageByPage() {
        // Written before launch so the activity starts with this switch off and no dialog sits in
        // front of the back presses.
        FlowKit.prefs.edit().putBoolean("isOpenFirstOpenApp", false).commit()
        val activity = FlowKit.launchMain()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        val menu = activity.findViewById<NavigationView>(R.id.navigationView).menu

        drawer.open()
        slide(drawer)
        assertTrue(drawer.isOpen)
        // On the index page, back first closes an open drawer; only a second back moves the task
        // to the background, and it does so without finishing the activity.
        back(activity)
        assertFalse(drawer.isOpen)
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        back(activity)
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)

        menu.performIdentifierAction(R.id.settingFragment, 0)
        TestSupport.settle(5)
        assertEquals(R.id.settingFragment, nav(activity).currentDestination?.id)
        // Back from settings reopens the drawer rather than leaving the page; the next back closes
        // it and returns to the index page.
        back(activity)
        assertTrue(drawer.isOpen)
        back(activity)
        assertEquals(R.id.indexFragment, nav(activity).currentDestination?.id)
        assertFalse(drawer.isOpen)

        activity.findViewById<View>(R.id.toolbarChart).performClick()
        TestSupport.settle(5)
        assertEquals(R.id.chartFragment, nav(activity).currentDestination?.id)
        // The chart page, reached from the toolbar, returns straight to the index on back, with no
        // drawer step in between.
        back(activity)
        assertEquals(R.id.indexFragment, nav(activity).currentDestination?.id)

        menu.performIdentifierAction(R.id.settingFragment, 0)
        TestSupport.settle(5)
        activity.findViewById<View>(R.id.btnIndexImgSet).performClick()
        TestSupport.settle(5)
        assertEquals(R.id.indexPhotoSetFragment, nav(activity).currentDestination?.id)
        // A page opened from settings returns to settings on back.
        back(activity)
        assertEquals(R.id.settingFragment, nav(activity).currentDestination?.id)
    }
}
