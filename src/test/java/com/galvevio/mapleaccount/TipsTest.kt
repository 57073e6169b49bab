/*
 * Checks that every button on the tips page opens its dialog or page and that a tip dialog comes
 * back after the activity is recreated. Each test resets the process, launches MainActivity,
 * dismisses whatever dialog the launch showed and opens the page from the drawer. Dialogs are then
 * checked through closeShownDialogWith, which finds the latest AlertDialog, matches a text
 * anywhere in its window and closes it with the negative button. Pages are checked through the
 * NavController's current destination.
 */
package com.galvevio.mapleaccount

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TipsTest {
    @Before
    fun setUp() = TestSupport.startProcess()

    /**
     * Collects the text of every TextView below the view, depth first, with no visibility check.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /** Checks that the latest dialog shows [text], then closes it with its close button. */
    private fun closeShownDialogWith(text: String): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The expected text is the assert's message, so a failure names it. Only containment is
        // needed, so a part of a longer dialog text is enough.
        assertTrue(text, texts(dialog.window!!.decorView).any { it.contains(text) })
        // The dialog must have a negative button: getButton returns null when the AlertDialog has
        // none, and the click then throws.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.settle(3)
        return dialog
    }

    @Test
    fun eachTipOpensItsDialogOrPage() {
        val activity = FlowKit.launchMain()
        // The dismiss keeps a launch dialog from being taken for a tip's dialog. The ?. covers a
        // launch that showed none.
        ShadowDialog.getLatestDialog()?.dismiss()
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.tipsFragment, 0)
        TestSupport.settle()
        // R.id.fragment is the NavHost the destinations are compared in.
        val navController = activity.findNavController(R.id.fragment)
        assertEquals(R.id.tipsFragment, navController.currentDestination!!.id)

        // Each button is paired with a text its dialog must contain, from string resources where
        // one exists and literal otherwise.
        val dialogs = listOf(
            R.id.btnDevelopWord to activity.getString(R.string.developer_words),
            R.id.btnFormalVersionUpLog to activity.getString(R.string.update_lop),
            R.id.btnSpecialThanks to "<晨风><Blue Sky><Momo>",
            R.id.btnConnectAuthor to activity.getString(R.string.label_contact_text),
            R.id.btnTipOpenSource to "https://github.com/bumptech/glide"
        )
        for ((button, text) in dialogs) {
            activity.findViewById<View>(button).performClick()
            TestSupport.settle(3)
            // The returned dialog is checked closed, so the negative button really dismissed it.
            assertFalse(closeShownDialogWith(text).isShowing)
        }

        activity.findViewById<View>(R.id.btnTipUseInstruction).performClick()
        TestSupport.settle(3)
        assertEquals(R.id.instructionFragment, navController.currentDestination!!.id)
        assertEquals(activity.getString(R.string.use_tips_content),
            activity.findViewById<TextView>(R.id.txtInstruction).text.toString())

        // Goes back from the instruction page to the tips page so the support button exists to be
        // clicked.
        activity.onBackPressed()
        TestSupport.settle(3)
        activity.findViewById<View>(R.id.btnSupportAuthor).performClick()
        TestSupport.settle(3)
        assertEquals(R.id.supportFragment, navController.currentDestination!!.id)
    }

    @Test
    fun aTipDialogIsShownAgainAfterARotation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.settle()
        ShadowDialog.getLatestDialog()?.dismiss()
        controller.get().findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.tipsFragment, 0)
        TestSupport.settle()
        // For each tip, the dialog is opened, the activity recreated, and the dialog found on the
        // new activity must show the same text and close.
        for ((button, text) in listOf(R.id.btnSpecialThanks to "<晨风><Blue Sky><Momo>",
                R.id.btnConnectAuthor to controller.get().getString(R.string.label_contact_text))) {
            controller.get().findViewById<View>(button).performClick()
            TestSupport.settle(3)
            controller.recreate()
            TestSupport.settle(3)
            closeShownDialogWith(text)
        }
    }
}
