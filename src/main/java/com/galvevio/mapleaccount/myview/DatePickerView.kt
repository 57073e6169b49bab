/*
 * Draws a vertical wheel of day numbers 1–31, with a highlighted band across the centre and a
 * fixed label drawn beside it. onSizeChanged builds listDraw, a ring of DateItem entries whose
 * starY is measured from the view's centre. onTouchEvent moves every entry by each finger movement
 * and moves entries from one end of the ring to the other so the list loops. On release it snaps
 * the nearest entry onto the centre line. onDraw translates the canvas to the centre and draws
 * only entries close to the band, so touch handling and drawing share listDraw and its coordinate
 * frame.
 */
package com.galvevio.mapleaccount.myview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import androidx.core.content.ContextCompat
import com.galvevio.mapleaccount.R

/**
 * Neighbouring entries sit a fixed 128 px apart (textHeight 64 plus textMargin 64), and all
 * positions are in pixels.
 */
class DatePickerView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var downY = 0f
    private val strokeLinePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
        style = Paint.Style.STROKE
    }
    private val fillLinePaint =
        Paint().apply {
            color = ContextCompat.getColor(context, R.color.colorAccent)
            style = Paint.Style.FILL
        }
    private val fillAndStrokeLinePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
        style = Paint.Style.FILL_AND_STROKE
    }
    private val textPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.design_default_color_primary_dark)
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
        style = Paint.Style.FILL_AND_STROKE
    }
    private val textFixedPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.design_default_color_primary_dark)
        typeface = Typeface.DEFAULT_BOLD
        style = Paint.Style.FILL_AND_STROKE
    }
    private val cubePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
        style = Paint.Style.FILL_AND_STROKE
    }
    private var mHeight = 0f
    private var mWidth = 0f
    private val textList: ArrayList<String> = arrayListOf()
    /**
     * Index in textList of the entry placed at y 0 when the ring is built: 4 puts "5" on the band
     * and "1" at -512.
     */
    private var textCenterPosition = 4
    private var textHeight = 64f
    private var textMargin = 64f
    /**
     * Computed from zero dimensions here; the usable value is set in onSizeChanged.
     */
    private var x1 = mWidth / 18
    private var y1 = mHeight / 20
    private val recString = "月"
    /**
     * Reused by every onDraw to measure text without allocating a Rect per frame.
     */
    private val recStringCube = Rect()
    private val recItemCube = Rect()
    private var mTouchY = 0f
    private var touchX = 0f
    private var touchY = 0f
    private var touchXNew = 0f
    private var touchYNew = 0f
    private var deltaY = 0f
    private var realHeightText: Int = 0
    private lateinit var velocityTracker: VelocityTracker
    /**
     * Rebuilds the ring on every size change, so the scroll position returns to "5" centred.
     * Example: i runs from -4 until 27, giving 31 entries at y = i*128, from -512 for "1" to 3328
     * for "31".
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w.toFloat()
        mHeight = h.toFloat()
        x1 = mWidth / 18
        y1 = mHeight / 20
        textPaint.textSize = textHeight
        textFixedPaint.textSize = textHeight
        textList.clear()
        for (i in 1..31) {
            textList.add("$i")
        }
        listDraw.clear()
        for (i in -textCenterPosition until (textList.size - textCenterPosition)) {
            listDraw.add(
                DateItem(
                    0f,
                    i.toFloat() * (textHeight + textMargin),
                    textList[i + textCenterPosition]
                )
            )
        }

    }

    override fun onDraw(canvas: Canvas?) {

        canvas?.run {
            // restoreToCount sits in the finally block, so the translate is undone even if a draw
            // call throws.
            val saveCount: Int = this.save()
            this.apply {
                // From here, y 0 is the centre line, the same frame DateItem.starY uses.
                translate(mWidth / 2, mHeight / 2)
                try {
                    this.drawRect(
                        -mWidth / 2,
                        -textHeight / 2,
                        mWidth / 2,
                        textHeight / 2,
                        cubePaint
                    )
                    textPaint.getTextBounds(recString, 0, recString.length, recStringCube)
                    // The label's baseline is half its glyph height minus 5 px, which roughly
                    // centres it on the band, and its x is 2*x1, a ninth of the width right of
                    // centre.
                    val labelHeight = recStringCube.height()
                    this.drawText(
                        recString,
                        2 * x1,
                        labelHeight.toFloat() / 2 - 5,
                        textPaint
                    )

                    listDraw.forEach {

                        textPaint.getTextBounds(it.value, 0, it.value.length, recItemCube)
                        realHeightText = recItemCube.height()
                        // Only entries within 300 px of the centre are drawn; with a 128 px step
                        // that is at most five, e.g. -256, -128, 0, 128, 256.
                        if (it.starY < 300 && it.starY > -300) {
                            // Adding half the glyph height to starY centres the digits vertically
                            // on starY; xS is 0 and textPaint is centre-aligned, so the text
                            // centres horizontally.
                            this.drawText(
                                it.value,
                                it.xS,
                                it.starY + realHeightText / 2,
                                textPaint
                            )
                            Log.e(TAG, "onDraw:  ${it.value}")
                        }
                    }
                } finally {
                    this.restoreToCount(saveCount)
                }
            }
        }

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!this::velocityTracker.isInitialized) {
            velocityTracker = VelocityTracker.obtain()
        }
        if (event == null) return super.onTouchEvent(event)
        MotionEvent.obtain(event).recycle()
        touchX = event.x
        touchY = event.y
        // These are relative to the centre, the same frame onDraw uses after its translate.
        touchXNew = touchX - mWidth / 2
        touchYNew = touchY - mHeight / 2
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                moveFinish = false
                // mTouchY holds the last y seen, so each MOVE applies only the change since the
                // previous event.
                mTouchY = event.y
                downY = event.y
                Log.e(TAG, "onTouchEvent: down")
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                deltaY = event.y - mTouchY
                mTouchY = event.y


                // Every entry shifts by the same delta, which keeps the 128 px spacing.
                listDraw.forEach {
                    it.adjust(deltaY)

                }
                // Scrolled up far enough: move the first item to the end of the list
                if (listDraw[listDraw.size - 1].starY < 4 * (textHeight + textMargin)) {
                    // The moved entry jumps by size*step (31*128 = 3968 px), so the ring stays
                    // sorted by starY and evenly spaced. At most one entry per end moves on each
                    // event.
                    val tempItem = listDraw[0]
                    for (i in 0 until listDraw.size - 1) {
                        listDraw[i] = listDraw[i + 1]
                    }
                    listDraw[listDraw.size - 1] = tempItem
                    listDraw[listDraw.size - 1].starY += listDraw.size * (textHeight + textMargin)
                }
                // Scrolled down far enough: move the last item to the front of the list
                if (listDraw[0].starY >= -4 * (textHeight + textMargin)) {
                    // Example: on a first move down by 10 px, "1" sits at -502, which is at least
                    // -512, so "31" goes from 3338 to 3338 - 3968 = -630 and becomes first.
                    val tempItem = listDraw[listDraw.size - 1]
                    for (i in listDraw.size - 1 downTo 1) {
                        listDraw[i] = listDraw[i - 1]
                    }
                    listDraw[0] = tempItem
                    listDraw[0].starY -= listDraw.size * (textHeight + textMargin)
                }
                Log.e(TAG, "testThing:ACTION_MOVE")
                invalidate()
                moveFinish = true
                Log.e(TAG, "onTouchEvent: 这是post")
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP -> {
                Log.e(TAG, "onTouchEvent: up")
                listDraw.forEach {
                    if (it.starY > -(textHeight + textMargin) / 2 && it.starY < (textHeight + textMargin) / 2) {
                        Log.e(TAG, "testThing:up ${it.value}")
                    }
                }
                // Snap the item nearest the centre line onto it
                var snapOffset = 0f
                // Example: if "7" sits at 40, snapOffset becomes 40 and every entry shifts by -40,
                // which puts "7" at 0 on the band.
                listDraw.forEach {
                    // With a 128 px step, at most one item lies strictly within ±64; if one sits
                    // exactly on ±64, none matches and snapOffset stays 0.
                    if (it.starY > -(textHeight + textMargin) / 2 && it.starY < (textHeight + textMargin) / 2) {
                        snapOffset = it.starY
                    }
                }
                listDraw.forEach {
                    it.starY -= snapOffset
                }
                invalidate()
                return super.onTouchEvent(event)
            }
            else -> {
                Log.e(TAG, "onTouchEvent: else")
                return super.onTouchEvent(event)
            }
        }
    }

    /**
     * One wheel entry. starY is its distance from the centre line and is changed in place by
     * moves, rotations and snapping.
     */
    class DateItem(var xS: Float, var starY: Float, var value: String) {
        fun adjust(dy: Float) {
            starY += dy
        }
    }

    /**
     * Declared after onSizeChanged but initialised during construction, before any size change can
     * call it.
     */
    private val listDraw: ArrayList<DateItem> = arrayListOf()
    private var moveFinish = false

    companion object {
        private const val TAG = "DatePickerView"
    }
}
