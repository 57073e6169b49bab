/*
 * Every test and the start call startProcess before launching anything, then call settle after
 * each action. settle is the only way background Room and WorkManager results reach the main
 * thread here. The two functions share no state of their own and work only on library singletons
 * and the main looper.
 */
package com.galvevio.mapleaccount

import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.galvevio.mapleaccount.room.ItemDatabase
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What Android does around the app and Robolectric leaves to its caller, shared by the tests and the start. */
object TestSupport {
    /**
     * A new process for each test: drops the singletons a previous test left (the app's database, WorkManager) and
     * creates the manifest's providers (WorkManager's initialisation), as Android does before the first activity.
     */
    fun startProcess() {
        // Both static WorkManagerImpl instances are cleared so the next getInstance builds a
        // WorkManager on this test's application instead of the last one's.
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // Clearing AppInitializer's instance lets the startup provider run its initializers again,
        // WorkManager's included.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        ItemDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // The authority is the package name plus ".androidx-startup", the form androidx.startup
        // declares its provider under.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galvevio.mapleaccount.androidx-startup")
    }

    /**
     * Lets the main looper settle while Room, WorkManager and the view models answer from background threads, for
     * 100 ms of looper time a round. The looper's clock moves no faster than real time, as on a device, so a delayed
     * post (such as the index page's 50 ms refresh) does not run before background work that takes as long.
     */
    fun settle(rounds: Int = 20) {
        // With the default of 20 rounds there are 200 steps of 10 ms, so 2000 ms of looper time
        // and at least 2 s of wall time, during which background threads run.
        repeat(rounds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
