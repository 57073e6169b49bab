/*
 * The prefs write comes first, so the search URL is already stored before startProcess and the
 * launcher activity run. The server is destroyed in finally so a failed launch does not leave the
 * child process running. Dialogs are printed before the screen because they sit above it.
 */
package com.galvevio.mapleaccount

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The start: runs the app in its host here, Robolectric (`mvn -q test -Dtest=StartApp`). It starts the stand-in
 * photo search server of stubs/, points the app's search setting at it, launches the launcher activity with
 * MyApplication as Android would, lets the main looper settle and prints each visible window's texts, top to bottom.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Runs the single-file Java source directly with the java launcher. The port 8089 must
        // match the URL stored below, and inheritIO sends the server's output into the test's own
        // output.
        val server = ProcessBuilder("java", "stubs/photo-server/PhotoServer.java", "8089").inheritIO().start()
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("settingData", Context.MODE_PRIVATE).edit()
                .putString("photoSearchUrl", "http://127.0.0.1:8089/api/").apply()
            TestSupport.startProcess()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            TestSupport.settle()
            // Dialogs that were shown and later dismissed are filtered out, so only windows still
            // on screen are printed.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed()
                .forEach { printTexts("Dialog", it.window!!.decorView) }
            printTexts("Screen", activity.window.decorView)
        } finally {
            server.destroy()
        }
    }

    private fun printTexts(title: String, root: View) {
        val texts = mutableListOf<Triple<Int, Int, String>>()
        // walk is a local function that appends to texts as it descends the view tree.
        fun walk(view: View) {
            // isShown is false when the view or any ancestor is not visible, so a hidden subtree
            // is skipped as a whole.
            if (!view.isShown) return
            val location = IntArray(2).also { view.getLocationOnScreen(it) }
            // The y coordinate is stored first so the sort is by row. For example, texts at (y
            // 100, x 40) and (y 100, x 10) print as x 10 first, and both print after any text at y
            // 60.
            if (view is TextView && view.text.isNotBlank()) texts.add(Triple(location[1], location[0], view.text.toString()))
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
        println("== $title")
        // Newlines inside a text become " / " so each text prints on one line.
        texts.sortedWith(compareBy({ it.first }, { it.second })).forEach { println("  " + it.third.replace("\n", " / ")) }
    }
}
