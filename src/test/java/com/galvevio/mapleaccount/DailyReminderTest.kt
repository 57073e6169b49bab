/*
 * Checks the daily reminder worker. Each test presets isPushed, runs the reminder through
 * runReminderAt, and then reads the notification with id 10, the flag and the attempt count. The
 * worker shows two outcomes: it posts and sets the flag, or it retries without posting. In the
 * retry case, the flag is kept inside the eight o'clock hour and cleared outside it.
 */
package com.galvevio.mapleaccount

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The worker reads the hour from Calendar in the default time zone, so each test picks a zone where it is that hour now. */
@RunWith(RobolectricTestRunner::class)
class DailyReminderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("settingData", Context.MODE_PRIVATE)
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * The default zone is saved so tearDown can restore it, because the tests change the JVM-wide
     * default.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() = TestSupport.startProcess()

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    @Test
    fun notifiesInTheEightOClockHour() {
        val work = runReminderAt(8, pushed = false)
        val notification = notifications.getNotification(10)
        assertEquals("枫叶记账", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("今天要记账", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(true, prefs.getBoolean("isPushed", false))
        assertEquals(0, work.runAttemptCount)
    }

    @Test
    fun retriesWithoutNotifyingWhenAlreadyPushedThisHour() {
        val work = runReminderAt(8, pushed = true)
        assertNull(notifications.getNotification(10))
        assertEquals(1, work.runAttemptCount)
        assertEquals(true, prefs.getBoolean("isPushed", false))
    }

    @Test
    fun retriesAndClearsTheFlagInOtherHours() {
        val work = runReminderAt(14, pushed = true)
        assertNull(notifications.getNotification(10))
        assertEquals(1, work.runAttemptCount)
        assertEquals(false, prefs.getBoolean("isPushed", true))
    }

    /** Launches the app, which enqueues the reminder, at half past [hour] local time and waits for the worker's first run. */
    private fun runReminderAt(hour: Int, pushed: Boolean): WorkInfo {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Minutes to add to UTC so local time reads hour:30, wrapped into 0 to 1439. For example,
        // UTC 22:10 with hour 8 gives 510 - 1330 = -820, which mod 1440 is 620.
        var offset = (hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE)).mod(24 * 60)
        // Offsets over 12 hours become negative so they stay in a real zone's range. 620 stays at
        // +10:20, while 900 would become -540, that is GMT-09:00.
        if (offset > 12 * 60) offset -= 24 * 60
        val sign = if (offset < 0) "-" else "+"
        // Half past the hour leaves room for the run to finish inside that hour.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%s%02d:%02d".format(sign, Math.abs(offset) / 60, Math.abs(offset) % 60)))
        // commit writes synchronously, so the flag is in place before the app starts.
        prefs.edit().putBoolean("isPushed", pushed).commit()

        Robolectric.buildActivity(MainActivity::class.java).setup()
        fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("workName").get().single()
        // Polls up to 100 times. The first run is done once the work is ENQUEUED again and either
        // a notification exists or an attempt was counted.
        repeat(100) {
            TestSupport.settle(1)
            val work = work()
            if (work.state == WorkInfo.State.ENQUEUED && (notifications.getNotification(10) != null || work.runAttemptCount > 0)) return work
        }
        throw AssertionError("the reminder did not run")
    }
}
