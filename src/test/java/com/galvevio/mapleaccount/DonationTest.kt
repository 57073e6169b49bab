/*
 * Drives the donation flow through the real main screen: setUp opens the tips page from the
 * navigation drawer and then the support sheet, and each test taps one amount button and reads the
 * toast that follows. The billing stub's test answer decides the outcome. The first test relies on
 * that answer being false without setting it, and tearDown puts it back to false so every test
 * starts unpaid.
 */
package com.galvevio.mapleaccount

import android.view.View
import com.android.billingclient.api.BillingClient
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DonationTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestSupport.startProcess()
        activity = FlowKit.launchMain()
        ShadowDialog.getLatestDialog()?.dismiss()
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.tipsFragment, 0)
        TestSupport.settle()
        activity.findViewById<View>(R.id.btnSupportAuthor).performClick()
        TestSupport.settle()
    }

    @After
    fun tearDown() = BillingClient.setTestPurchaseAnswer(false)

    /**
     * Resets the toast record first, so a toast from setUp cannot pass as this tap's answer; null
     * comes back if the tap shows none.
     */
    private fun donate(button: Int): String? {
        ShadowToast.reset()
        activity.findViewById<View>(button).performClick()
        TestSupport.settle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun unpaidAnswerShowsTheFailureToast() {
        assertEquals(activity.getString(R.string.donate_fail), donate(R.id.btnSupportFive))
    }

    @Test
    fun paidAnswerShowsSuccessOnceThePurchaseIsConsumed() {
        BillingClient.setTestPurchaseAnswer(true)
        assertEquals(activity.getString(R.string.donate_success), donate(R.id.btnSupportTwo))
    }
}
