/*
 * Exercises the settings page through its widgets and checks each result in the "settingData"
 * preferences and in what the app then starts. Its effects show up in Robolectric's shadows of
 * started and stopped services and toasts, in WorkManager's unique work and in the next launch's
 * dialog. setUp resets the process, launches MainActivity and opens the page from the drawer.
 * Every click or tap settles the looper for 500 ms before anything is read, so background writes
 * and work updates have landed.
 */
package com.galvevio.mapleaccount

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.galvevio.mapleaccount.service.ToolService
import com.galvevio.mapleaccount.viewmodel.MainViewModel
import com.google.android.material.navigation.NavigationView
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same preferences file the app writes, read directly so the tests check what is
     * persisted, not only what is shown.
     */
    private val prefs = app.getSharedPreferences("settingData", Context.MODE_PRIVATE)
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestSupport.startProcess()
        activity = FlowKit.launchMain()
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.settingFragment, 0)
        TestSupport.settle()
    }

    @Test
    fun eachSwitchPersistsAndActs() {
        click(R.id.switchSettingSafeDelete)
        // The default passed to getBoolean is the opposite of the expected value, so a key that
        // was never written fails the assert instead of passing by default.
        assertFalse(prefs.getBoolean("isOpenSaveDelete", true))
        assertEquals("Turned off", ShadowToast.getTextOfLatestToast())

        // Clears the services started at launch so nextStartedService below can only return the
        // one the switch starts.
        shadowOf(app).clearStartedServices()
        click(R.id.switchIsOpenFastAccount)
        assertFalse(prefs.getBoolean("isOpenFastAccount", true))
        assertEquals(ToolService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        click(R.id.switchIsOpenFastAccount)
        assertTrue(prefs.getBoolean("isOpenFastAccount", false))
        assertEquals(ToolService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // The daily work is enqueued at launch, so it is ENQUEUED before the switch is touched.
        assertEquals(WorkInfo.State.ENQUEUED, dailyWork().state)
        click(R.id.switchIsOpenDailyNot)
        assertFalse(prefs.getBoolean("isDailyPush", true))
        assertEquals(WorkInfo.State.CANCELLED, dailyWork().state)
        click(R.id.switchIsOpenDailyNot)
        assertTrue(prefs.getBoolean("isDailyPush", false))
        // After turning the switch back on the work is only checked not to be CANCELLED, since
        // WorkManager may already have moved it past ENQUEUED.
        assertNotEquals(WorkInfo.State.CANCELLED, dailyWork().state)
        assertEquals("Please allow the app to run in the background", ShadowToast.getTextOfLatestToast())

        // The first launch showed the tips and turned them off; the switch turns them on for the next launch.
        val firstTips = ShadowAlertDialog.getLatestAlertDialog()
        click(R.id.switchIsOpenFirstEnterAppTip)
        assertTrue(prefs.getBoolean("isOpenFirstOpenApp", false))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val tips = ShadowAlertDialog.getLatestAlertDialog()
        // assertNotSame shows the shown dialog was created by the new activity and is not the
        // first launch's dialog still being found.
        assertNotSame(firstTips, tips)
        assertTrue(tips.isShowing)
    }

    @Test
    fun sliderSetsTheIndexRange() {
        val slider = activity.findViewById<Slider>(R.id.sliderBillRange)
        // The slider starts at 30 in this setup.
        assertEquals(30f, slider.value)
        // A tap at the left edge picks the lowest step, stored as index 0 and shown as this week.
        tap(slider, 0f)
        assertEquals(0, prefs.getInt("indexDataRange", -1))
        assertEquals("Home shows this week's bills", activity.findViewById<TextView>(R.id.txtSlideTitle).text)
        // ViewModelProvider on the same activity returns the instance the app already holds, so
        // its interval and cost title show the change reached the home page's model.
        val mainViewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        assertEquals(0, mainViewModel.interval.value)
        assertEquals("This week's cost", mainViewModel.dateIntervalCost)
        // A tap at the right edge picks the highest step, stored as index 3 and shown as all
        // bills.
        tap(slider, slider.width.toFloat())
        assertEquals(3, prefs.getInt("indexDataRange", -1))
        assertEquals("Home shows all bills", activity.findViewById<TextView>(R.id.txtSlideTitle).text)
    }

    @Test
    fun theExportSheetStillAsksForStorageAfterARotation() {
        // A separate controller is built here because recreate() is only reachable through it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.settle()
        controller.get().findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.settingFragment, 0)
        TestSupport.settle()
        controller.get().findViewById<View>(R.id.btnExportExcel).performClick()
        TestSupport.settle(5)
        // recreate() destroys the activity and builds a new one with saved state, as a rotation
        // does. The sheet is then looked up afresh and must be the restored one.
        controller.recreate()
        TestSupport.settle(5)
        val sheet = ShadowDialog.getLatestDialog()
        // Shared storage without all-files access, so the export asks for the storage permissions.
        ShadowEnvironment.addExternalDir("shared")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
        assertEquals("Choose the export language", sheet.findViewById<TextView>(R.id.txtSettingBottomTitle).text)
        sheet.findViewById<View>(R.id.btnConfirmSetting).performClick()
        TestSupport.settle(5)
        // controller.get() is the recreated activity, so this checks that the permission request
        // went through the new activity and not the destroyed one.
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(controller.get()).lastRequestedPermission.requestedPermissions)
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // settle(5) is 5 rounds of 100 ms, so 500 ms of looper time and at least as much wall
        // time.
        TestSupport.settle(5)
    }

    /**
     * get() blocks on the ListenableFuture, and the last WorkInfo of the "workName" chain is the
     * one checked.
     */
    private fun dailyWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("workName").get().last()

    /**
     * A down and an up at the same time and point make a tap, not a drag. The y value is half the
     * height so the touch lands on the track.
     */
    private fun tap(view: View, x: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, view.height / 2f, 0))
        }
        TestSupport.settle(5)
    }
}
