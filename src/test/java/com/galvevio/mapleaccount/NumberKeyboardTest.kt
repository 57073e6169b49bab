/*
 * Exercises the number keyboard view by touching the centres of its keys on a 400 × 400 layout and
 * reading back both the raw input and the evaluated amount. Every tap is a down event and an up
 * event on the same key, each followed by a draw, and the finish and again keys report through the
 * click listener, which records them in clicked.
 */
package com.galvevio.mapleaccount

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import com.galvevio.mapleaccount.myview.NumberKeyboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NumberKeyboardTest {
    /**
     * Keys in their on-screen order, four to a row, so index i sits in column i % 4 and row i / 4.
     */
    private val keys = listOf("1", "2", "3", "delete", "4", "5", "6", "+", "7", "8", "9", "-", "again", "0", ".", "finish")
    /**
     * The canvas matches the 400 × 400 layout, so every key is drawn in full.
     */
    private val canvas = Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))
    private val clicked = mutableListOf<String>()
    private lateinit var kb: NumberKeyboard

    @Before
    fun setUp() {
        TestSupport.startProcess()
        kb = NumberKeyboard(RuntimeEnvironment.getApplication())
        kb.layout(0, 0, 400, 400)
        kb.setOnViewClickListener(object : NumberKeyboard.OnViewClicked {
            override fun onFinishClicked(x: Float, y: Float) { clicked.add("finish") }
            override fun onAgainClicked(x: Float, y: Float) { clicked.add("again") }
        })
    }

    private fun touch(action: Int, key: String) {
        val i = keys.indexOf(key)
        // Centre of a 100-pixel key: "+" at index 7 lands at x = 50 + 300 = 350 and y = 50 + 100 =
        // 150.
        kb.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f + 100 * (i % 4), 50f + 100 * (i / 4), 0))
        kb.draw(canvas)
    }

    private fun tap(key: String) {
        touch(MotionEvent.ACTION_DOWN, key)
        touch(MotionEvent.ACTION_UP, key)
    }

    private fun type(s: String) = s.forEach { tap(it.toString()) }

    @Test
    fun keysOnlyBuildWellFormedInput() {
        // Operators and a dot are refused on empty input; after that, a second dot and a third
        // decimal are ignored, which leaves 1.23.
        type("+-.")
        assertEquals("", kb.getOriginalText())
        type("1.234.")
        assertEquals("1.23", kb.getOriginalText())
        tap("delete")
        type("+-+.")
        // Only one operator is kept, and a dot right after it is refused; getText leaves out the
        // trailing operator and returns 1.2.
        assertEquals("1.2+", kb.getOriginalText())
        assertEquals("1.2", kb.getText())
        type("2.345")
        assertEquals("1.2+2.34", kb.getOriginalText())
        touch(MotionEvent.ACTION_DOWN, "9")
        // A press that goes down on one key and up on another types nothing.
        touch(MotionEvent.ACTION_UP, "6")
        assertEquals("1.2+2.34", kb.getOriginalText())
        tap("again")
        tap("finish")
        assertEquals(listOf("again", "finish"), clicked)
        assertEquals("1.2+2.34", kb.getOriginalText())

        kb.clearText()
        type("1.")
        tap("+")
        // An operator is refused while the number ends in a dot.
        assertEquals("1.", kb.getOriginalText())
        kb.clearText()
        type("9".repeat(21))
        // Input stops at 20 characters, so the 21st nine is dropped.
        assertEquals("9".repeat(20), kb.getOriginalText())
    }

    @Test
    fun operatorsEvaluateAndChain() {
        type("5+3-2")
        // Typing a second operator first evaluates the pending one to two decimals, so 5+3 becomes
        // 8.00 before -2 is appended; getText evaluates without changing the raw text.
        assertEquals("8.00-2", kb.getOriginalText())
        assertEquals("6.00", kb.getText())
        assertEquals("8.00-2", kb.getOriginalText())
        kb.clearText()
        type("12.5-3")
        assertEquals("9.50", kb.getText())
        kb.clearText()
        type("1+2.")
        assertEquals("3.00", kb.getText())
        kb.clearText()
        type("05")
        // With no operator, the number comes back unformatted, with only its leading zero dropped.
        assertEquals("5", kb.getText())
        kb.clearText()
        type("5-5")
        assertEquals("0.00", kb.getText())
    }

    @Test
    fun negativeResultIsRefusedThenCleared() {
        type("3-5+")
        // The + that would turn 3-5 into -2 is refused; getText then returns empty and clears the
        // input as well.
        assertEquals("3-5", kb.getOriginalText())
        assertEquals("", kb.getText())
        assertEquals("", kb.getOriginalText())
    }

    @Test
    fun setTextTakesOnlyStoredAmounts() {
        assertTrue(kb.setText("12.5"))
        // Rejected in turn are three decimals, a sign, a trailing dot, an expression and 21
        // characters, and each rejection leaves the earlier 12.5 in place.
        for (bad in listOf("12.345", "-3", "1.", "1+2", "1".repeat(21))) {
            assertFalse(bad, kb.setText(bad))
        }
        assertEquals("12.5", kb.getOriginalText())
        type("+1")
        // The value set this way takes part in arithmetic like typed input: 12.5 + 1 gives 13.50.
        assertEquals("13.50", kb.getText())
        assertTrue(kb.setText("9".repeat(20)))
        kb.clearText()
        assertEquals("", kb.getText())
    }
}
