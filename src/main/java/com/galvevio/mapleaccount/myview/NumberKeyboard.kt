/*
 * Draws a 4×4 calculator keypad centered in the view and turns taps on its cells into edits of a
 * short expression: a number, or a number, one + or -, and a second number. onTouchEvent records
 * which cell a gesture started in and marks a press when the release lands in that same cell. The
 * key is applied during the next onDraw, inside funDrawGridUnit, which either calls the
 * OnViewClicked listener or edits chooseNumber through checkInputNum. Typing a second sign folds
 * the pending sum or difference into one two-decimal result. getText evaluates what remains into a
 * plain number string, while setText and clearText replace or empty the expression.
 */
package com.galvevio.mapleaccount.myview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.galvevio.mapleaccount.R
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Every size comes from onSizeChanged, so nothing lines up until the view has been measured.
 */
class NumberKeyboard @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * View width and height in pixels, set in onSizeChanged.
     */
    private var mWidth: Float = 0.toFloat()
    private var mHeight: Float = 0.toFloat()
    /**
     * Width and height of one cell, a quarter of the view each way; a 400×800 view gives 100×200
     * cells and a grid spanning -200..200 by -400..400 around the center.
     */
    private var x1: Float = 0.toFloat()
    private var y1: Float = 0.toFloat()
    /**
     * Last touch point in view coordinates; also passed to the listener callbacks.
     */
    private var newX: Float = 0.toFloat()
    private var newY: Float = 0.toFloat()
    /**
     * Touch point relative to the view center, recomputed at the start of each draw so it matches
     * the centered grid.
     */
    private var relativeX: Float = 0.toFloat()
    private var relativeY: Float = 0.toFloat()

    /**
     * Expression as typed, for example 12.5+3; changed by key presses, setText, clearText, and by
     * getText when a difference is negative.
     */
    private var chooseNumber: StringBuffer = StringBuffer()
    /**
     * Scratch buffer for getText, so evaluating leaves chooseNumber as typed.
     */
    private var outText: StringBuffer

    /**
     * Backspace icon rasterized to 100×100 px, or null when the drawable cannot be loaded, in
     * which case the delete cell shows no icon.
     */
    private val bitmap: Bitmap?

    private val solidLinePaint: Paint
    /**
     * Fill for the highlight behind the pressed cell.
     */
    private val solidRecPaint: Paint
    private val textPaint: Paint
    /**
     * Red fill that marks the finish cell.
     */
    private val cubeFillPaint: Paint

    /**
     * actionDown means a press is live and not yet applied; actionMove means the finger has stayed
     * in the starting cell. Both drop to false once the finger leaves that cell.
     */
    private var actionDown: Boolean = false
    private var actionMove: Boolean = false
    /**
     * 0 means the next touch event starts a gesture and records its cell; it stays 1 until
     * ACTION_UP or ACTION_CANCEL.
     */
    private var recordKeyDown: Int = 0
    /**
     * Bounds of the cell where the gesture began, relative to the view center.
     */
    private var positionFlagXS: Float = 0.toFloat()
    private var positionFlagXE: Float = 0.toFloat()
    private var positionFlagYS: Float = 0.toFloat()
    private var positionFlagYE: Float = 0.toFloat()
    /**
     * True only after a release inside the starting cell; together with actionDown it triggers the
     * key in the next draw.
     */
    private var inOriginalPosition = true

    /**
     * Text size in pixels, also used as the baseline offset that roughly centers labels
     * vertically.
     */
    private var mTextSize = 50f

    /**
     * Read only for the finish and again keys; pressing one before a listener is set throws,
     * because the property is lateinit.
     */
    lateinit var onViewClicked: OnViewClicked

    init {
        // Width and height are still 0 here, so these all come out 0; real cell sizes arrive in
        // onSizeChanged.
        x1 = mWidth / 4
        y1 = mHeight / 4
        relativeX = newX - mWidth / 2
        relativeY = newY - mHeight / 2
        chooseNumber = StringBuffer()
        outText = StringBuffer()
        bitmap = ContextCompat.getDrawable(context, R.drawable.ic_baseline_backspace_24)?.toBitmap(
                100,
                100
        )
        // 1 px white stroke for the grid lines.
        solidLinePaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 1f
            color = ContextCompat.getColor(context, R.color.white)
        }
        textPaint = Paint().apply {
            textSize = mTextSize
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.black)
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
            style = Paint.Style.FILL_AND_STROKE
        }
        cubeFillPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.red)
            style = Paint.Style.FILL_AND_STROKE
        }
        solidRecPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.colorPrimary)
        }
    }

    fun setOnViewClickListener(onViewClicked: OnViewClicked) {
        this.onViewClicked = onViewClicked
    }

    /**
     * Returns the raw expression, including any trailing sign or dot.
     */
    fun getOriginalText(): String {
        return this.chooseNumber.toString()
    }

    /**
     * Drops one trailing sign or dot, splits at the last sign and adds or subtracts both sides at
     * two decimals; 12.5+3 gives 3.00 + 12.50 = 15.50. A negative difference such as 5-8 empties
     * both buffers and returns an empty string. The closing BigDecimal round-trip strips leading
     * zeros, so 007 returns 7.
     */
    fun getText(): String {
        this.outText.delete(0, this.outText.length)
        this.outText.append(this.chooseNumber)
        //最後不可為符號
        if (this.outText.isNotEmpty()) {
            // Removing one character is enough, because checkInputNum never lets a sign follow a
            // bare dot.
            when (this.outText[this.outText.length - 1]) {
                '+' -> this.outText.deleteCharAt(this.outText.length - 1)
                '-' -> this.outText.deleteCharAt(this.outText.length - 1)
                '.' -> this.outText.deleteCharAt(this.outText.length - 1)
            }
            //找出最後的加號或減號，得出運算結果
            var signValue = ""
            var signPlace = -1
            // Keeps the position of the last + or -; a sign is never at index 0 because an empty
            // buffer rejects signs.
            for (i in 0 until this.outText.length) {
                if (this.outText[i] == '-') {
                    signValue = "-"
                    signPlace = i
                } else if (this.outText[i] == '+') {
                    signValue = "+"
                    signPlace = i
                }
            }
            //加號換算
            if (signValue == "+") {
                // s1 takes the left operand and s2 the right.
                val s1 = StringBuffer()
                val s2 = StringBuffer()
                for (i in 0 until signPlace) {
                    s1.append(this.outText[i])
                }
                for (i in (signPlace + 1) until this.outText.length) {
                    s2.append(this.outText[i])
                }
                this.outText.delete(0, this.outText.length)
                // Both operands are scaled to two places, so the sum always has two decimals: 7+1
                // gives 8.00.
                this.outText.append(
                        BigDecimal(s2.toString()).setScale(2, RoundingMode.HALF_UP)
                                .add(BigDecimal(s1.toString()).setScale(2, RoundingMode.HALF_UP))
                )
            }
            //減號換算
            else if (signValue == "-") {
                val s1 = StringBuffer()
                val s2 = StringBuffer()
                for (i in 0 until signPlace) {
                    s1.append(this.outText[i])
                }
                for (i in (signPlace + 1) until this.outText.length) {
                    s2.append(this.outText[i])
                }
                var ans = BigDecimal(s1.toString()).setScale(2, RoundingMode.HALF_UP)
                        .subtract(
                                BigDecimal(s2.toString()).setScale(2, RoundingMode.HALF_UP)
                        )
                // A negative result is not shown; the expression is wiped so input starts over.
                if (ans >= BigDecimal.ZERO) {
                    this.outText.delete(0, this.outText.length)
                    this.outText.append(ans)
                } else {
                    this.outText.delete(0, this.outText.length)
                    this.chooseNumber.delete(0, this.chooseNumber.length)
                }
            }
        }
        //過濾前面的0
        return if (this.outText.isNotEmpty()) BigDecimal(this.outText.toString()).toPlainString() else {
            ""
        }
    }

    /**
     * Empties the expression; outText is rebuilt on the next getText.
     */
    fun clearText() {
        this.chooseNumber.delete(0, this.chooseNumber.length)
    }

    /**
     * Accepts only a plain number of 1 to 20 integer digits with optionally one or two decimals,
     * such as 42 or 3.5; 3., -3 or 1+2 return false and leave the current expression unchanged.
     */
    fun setText(string: String): Boolean {
        val regex = Regex("[0-9]{1,20}|[0-9]{1,20}\\.[0-9][0-9]{0,1}")
        return if (string.matches(regex)) {
            this.chooseNumber = StringBuffer(string)
            true
        } else {
            false
        }
    }

    /**
     * Recomputes the cell size; every coordinate used in drawing and hit testing derives from x1
     * and y1.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w.toFloat()
        mHeight = h.toFloat()
        x1 = mWidth / 4
        y1 = mHeight / 4
    }

    /**
     * Order matters: the highlight goes first, then grid lines and labels on top. The red finish
     * fill is painted after the highlight, so it covers the highlight in that cell.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            funDrawDownAndUp(this)
            funDrawXYLine(this)
            funDrawText(this)
        }
    }

    /**
     * check input number
     */
    private fun checkInputNum(string: String) {
        // Appends first, then validates the whole string, and rolls back if it no longer fits.
        chooseNumber.append(string)
        //判斷輸入值是否有規格錯誤
        val regex = Regex("([0-9]{1,20})|([0-9]{1,20}\\.[0-9]{0,2})|([0-9]{1,20}([+\\-]|(\\.[0-9]{1,2}[+\\-])))|((([0-9]{1,20})|([0-9]{1,20}\\.[0-9]{1,2}))[+\\-](([0-9]{1,20})|(([0-9]{1,20}\\.)|([0-9]{1,10}\\.[0-9]{1,2}))))")
        if (!chooseNumber.matches(regex)) {
            // Rejected input is undone; the only rejected key that still has an effect is a sign
            // typed after a complete expression.
            chooseNumber.deleteCharAt(chooseNumber.length - 1)
            // Complete expression: left number, sign, right number, where the right side may end
            // in a bare dot.
            val regex2 = Regex("(([0-9]{1,20})|([0-9]{1,20}\\.[0-9]{1,2}))[+\\-](([0-9]{1,20})|(([0-9]{1,20}\\.)|([0-9]{1,20}\\.[0-9]{1,2})))")
            if (chooseNumber.matches(regex2)) {
                if (string == "-" || string == "+") {
                    var signValue = ""
                    var signPlace = -1
                    for (i in 0 until chooseNumber.length) {
                        if (chooseNumber[i] == '-') {
                            signValue = "-"
                            signPlace = i
                        } else if (chooseNumber[i] == '+') {
                            signValue = "+"
                            signPlace = i
                        }
                    }
                    // Chaining: 12+3 followed by + becomes 15.00+, so the running total replaces
                    // the pair.
                    if (signValue == "+") {
                        val s1 = StringBuffer()
                        val s2 = StringBuffer()
                        for (i in 0 until signPlace) {
                            s1.append(chooseNumber[i])
                        }
                        for (i in (signPlace + 1) until chooseNumber.length) {
                            s2.append(chooseNumber[i])
                        }
                        chooseNumber.delete(0, chooseNumber.length)
                        chooseNumber.append(
                                BigDecimal(s2.toString()).setScale(2, RoundingMode.HALF_UP)
                                        .add(
                                                BigDecimal(s1.toString()).setScale(2, RoundingMode.HALF_UP)
                                        )
                        )
                        chooseNumber.append(string)
                    } else if (signValue == "-") {
                        val s1 = StringBuffer()
                        val s2 = StringBuffer()
                        for (i in 0 until signPlace) {
                            s1.append(chooseNumber[i])
                        }
                        for (i in (signPlace + 1) until chooseNumber.length) {
                            s2.append(chooseNumber[i])
                        }
                        val ans = BigDecimal(s1.toString()).setScale(2, RoundingMode.HALF_UP)
                                .subtract(
                                        BigDecimal(s2.toString()).setScale(2, RoundingMode.HALF_UP)
                                )
                        // If the difference would be negative, as with 5-8 followed by -, nothing
                        // changes and the key is ignored.
                        if (ans >= BigDecimal.ZERO) {
                            chooseNumber.delete(0, chooseNumber.length)
                            chooseNumber.append(ans)
                            chooseNumber.append(string)
                        }
                    } else {
                        chooseNumber.append(string)
                    }
                }
            }
        }
    }

    /**
     * Hit-tests one center-relative cell against the last touch, highlights it while pressed, and
     * applies its key once when the release landed in that cell. Clearing actionDown before
     * invalidate keeps the key from firing again on the redraw.
     */
    private fun funDrawGridUnit(
            canvas: Canvas, xStart: Float, yStart: Float, xEnd: Float,
            yEnd: Float, number: String) {
        // Strict bounds: a touch exactly on a grid line matches no cell.
        if (relativeX > xStart && relativeX < xEnd && relativeY > yStart && relativeY < yEnd) {
            if (actionDown) {
                val saveCount = canvas.save()
                // Cell bounds are center-relative, so the canvas is shifted to the center before
                // drawing and restored afterwards.
                canvas.translate(mWidth / 2, mHeight / 2)
                try {
                    canvas.drawRect(xStart, yStart, xEnd, yEnd, solidRecPaint)
                } finally {
                    canvas.restoreToCount(saveCount)
                }
            }

            if (inOriginalPosition && actionDown) {
                when (number) {
                    "finish" -> {
                        // The listener receives the touch point in view coordinates.
                        onViewClicked.onFinishClicked(newX, newY)
                    }
                    "again" -> {
                        onViewClicked.onAgainClicked(newX, newY)
                    }
                    "delete" -> {
                        if (chooseNumber.isNotEmpty()) {
                            chooseNumber.deleteCharAt(chooseNumber.length - 1)
                        }
                    }
                    else -> {
                        // An empty expression must start with a digit; +, - and . are dropped.
                        if (chooseNumber.isEmpty()) {
                            if (number != "+" && number != "-" && number != ".") {
                                chooseNumber.append(number)
                            }
                        } else {
                            checkInputNum(number)
                        }
                    }
                }
                actionDown = false
                invalidate()
            }
        }
    }

    /**
     * Lays the keys out in rows 1 2 3 delete, 4 5 6 +, 7 8 9 -, again 0 . finish; the cells do not
     * overlap, so at most one of them matches the point.
     */
    private fun funDrawDownAndUp(canvas: Canvas) {
        relativeX = newX - mWidth / 2
        relativeY = newY - mHeight / 2
        funDrawGridUnit(canvas, -2 * x1, -2 * y1, -1 * x1, -1 * y1, "1")
        funDrawGridUnit(canvas, -1 * x1, -2 * y1, 0f, -1 * y1, "2")
        funDrawGridUnit(canvas, 0f, -2 * y1, 1 * x1, -1 * y1, "3")
        funDrawGridUnit(canvas, 1 * x1, -2 * y1, 2 * x1, -1 * y1, "delete")
        funDrawGridUnit(canvas, -2 * x1, -1 * y1, -1 * x1, 0f, "4")
        funDrawGridUnit(canvas, -1 * x1, -1 * y1, 0f, 0f, "5")
        funDrawGridUnit(canvas, 0f, -1 * y1, 1 * x1, 0f, "6")
        funDrawGridUnit(canvas, 1 * x1, -1 * y1, 2 * x1, 0f, "+")
        funDrawGridUnit(canvas, -2 * x1, 0f, -1 * x1, 1 * y1, "7")
        funDrawGridUnit(canvas, -1 * x1, 0f, 0f, 1 * y1, "8")
        funDrawGridUnit(canvas, 0f, 0f, 1 * x1, 1 * y1, "9")
        funDrawGridUnit(canvas, 1 * x1, 0f, 2 * x1, 1 * y1, "-")
        funDrawGridUnit(canvas, -2 * x1, 1 * y1, -1 * x1, 2 * y1, "again")
        funDrawGridUnit(canvas, -1 * x1, 1 * y1, 0f, 2 * y1, "0")
        funDrawGridUnit(canvas, 0f, 1 * y1, 1 * x1, 2 * y1, ".")
        funDrawGridUnit(canvas, 1 * x1, 1 * y1, 2 * x1, 2 * y1, "finish")
    }

    /**
     * Draws five vertical and five horizontal lines in center-relative coordinates; the outermost
     * are pulled 1 px inward so the 1 px stroke is not cut off at the view edges.
     */
    private fun funDrawXYLine(canvas: Canvas) {
        val saveCount = canvas.save()
        canvas.translate(mWidth / 2, mHeight / 2)
        try {
            //draw grid vertical line
            canvas.drawLine(-2 * x1 + 1, 2 * y1, -2 * x1 + 1, -2 * y1, solidLinePaint)
            canvas.drawLine(-x1, 2 * y1, -x1, -2 * y1, solidLinePaint)
            canvas.drawLine(0f, 2 * y1, 0f, -2 * y1, solidLinePaint)
            canvas.drawLine(x1, 2 * y1, x1, -2 * y1, solidLinePaint)
            canvas.drawLine(2 * x1 - 1, 2 * y1 - 1, 2 * x1 - 1, -2 * y1 + 1, solidLinePaint)
            //draw grid horizontal line
            canvas.drawLine(-2 * x1, 2 * y1 - 1, 2 * x1, 2 * y1 - 1, solidLinePaint)
            canvas.drawLine(-2 * x1, y1, 2 * x1, y1, solidLinePaint)
            canvas.drawLine(-2 * x1, 0f, 2 * x1, 0f, solidLinePaint)
            canvas.drawLine(-2 * x1, -y1, 2 * x1, -y1, solidLinePaint)
            canvas.drawLine(-2 * x1, -2 * y1 + 1, 2 * x1, -2 * y1 + 1, solidLinePaint)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Labels sit at cell centers, which are odd multiples of an eighth of the view; for a 400 px
     * wide view the column centers lie at -150, -50, 50 and 150 from the center.
     */
    private fun funDrawText(canvas: Canvas) {
        val xOrigin_A = mWidth / 8
        val yOrigin_A = mHeight / 8
        val saveCount = canvas.save()
        canvas.translate(mWidth / 2, mHeight / 2)
        try {
            // The icon is 100 px square, so subtracting 50 centers it in the top-right cell.
            bitmap?.let { canvas.drawBitmap(it, 3 * xOrigin_A - 50, -3 * yOrigin_A - 50, textPaint) }
        } finally {
            canvas.restoreToCount(saveCount)
        }

        val textSaveCount = canvas.save()
        canvas.translate(mWidth / 2, mHeight / 2)
        try {
            // The baseline is pushed down by half the text size so the glyphs sit roughly on the
            // cell's center line.
            canvas.drawText("1", -3 * xOrigin_A, -3 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("2", -1 * xOrigin_A, -3 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("3", 1 * xOrigin_A, -3 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("4", -3 * xOrigin_A, -1 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("5", -1 * xOrigin_A, -1 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("6", 1 * xOrigin_A, -1 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("+", 3 * xOrigin_A, -1 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("7", -3 * xOrigin_A, 1 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("8", -1 * xOrigin_A, 1 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("9", 1 * xOrigin_A, 1 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("-", 3 * xOrigin_A, 1 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText(resources.getString(R.string.custom_keyboard_view_again), -3 * xOrigin_A, 3 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText("0", -1 * xOrigin_A, 3 * yOrigin_A + mTextSize / 2, textPaint)
            canvas.drawText(".", 1 * xOrigin_A, 3 * yOrigin_A + mTextSize / 2, textPaint)
            //Btn_finish
            canvas.drawRect(2 * xOrigin_A, 2 * yOrigin_A, 4 * xOrigin_A, 4 * yOrigin_A, cubeFillPaint)
            canvas.drawText(resources.getString(R.string.custom_keyboard_view_finish), 3 * xOrigin_A, 3 * yOrigin_A + mTextSize / 2, textPaint)
        } finally {
            canvas.restoreToCount(textSaveCount)
        }
    }

    /**
     * Only records state and requests redraws; key actions run later in funDrawGridUnit. A tap
     * counts when ACTION_UP falls in the cell where the gesture began and the finger never left
     * that cell in between.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            newX = x
            newY = y
            //record the grid cell where the touch started
            if (recordKeyDown == 0) {
                // If the point lies outside the grid or exactly on a line, no branch matches and
                // the bounds from the previous gesture remain.
                if (newX - mWidth / 2 > (-2 * x1) && newX - mWidth / 2 < -x1) {
                    positionFlagXS = -2 * x1
                    positionFlagXE = -x1
                }
                if (newX - mWidth / 2 > -x1 && newX - mWidth / 2 < 0f) {
                    positionFlagXS = -x1
                    positionFlagXE = 0f
                }
                if (newX - mWidth / 2 > 0f && newX - mWidth / 2 < x1) {
                    positionFlagXS = 0f
                    positionFlagXE = x1
                }
                if (newX - mWidth / 2 > x1 && newX - mWidth / 2 < (2 * x1)) {
                    positionFlagXS = x1
                    positionFlagXE = 2 * x1
                }

                if (newY - mHeight / 2 > (-2 * y1) && newY - mHeight / 2 < -y1) {
                    positionFlagYS = -2 * y1
                    positionFlagYE = -y1
                }
                if (newY - mHeight / 2 > -y1 && newY - mHeight / 2 < 0f) {
                    positionFlagYS = -y1
                    positionFlagYE = 0f
                }
                if (newY - mHeight / 2 > 0f && newY - mHeight / 2 < y1) {
                    positionFlagYS = 0f
                    positionFlagYE = y1
                }
                if (newY - mHeight / 2 > y1 && newY - mHeight / 2 < 2 * y1) {
                    positionFlagYS = y1
                    positionFlagYE = 2 * y1
                }
                recordKeyDown = 1
            }
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    actionDown = true
                    actionMove = true
                    inOriginalPosition = false
                    invalidate()
                }
                MotionEvent.ACTION_MOVE -> {
                    // Leaving the starting cell cancels the press for the rest of the gesture;
                    // coming back does not restore it, because actionMove stays false.
                    if (x - mWidth / 2 > positionFlagXS && x - mWidth / 2 < positionFlagXE && y - mHeight / 2 > positionFlagYS && y - mHeight / 2 < positionFlagYE) {

                    } else {
                        actionDown = false
                        actionMove = false
                    }
                    inOriginalPosition = false
                    invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    inOriginalPosition = false
                    // Marks the press; actionDown is still true, so the following draw applies the
                    // key and then clears actionDown.
                    if (actionMove) {
                        if (x - mWidth / 2 > positionFlagXS && x - mWidth / 2 < positionFlagXE && y - mHeight / 2 > positionFlagYS && y - mHeight / 2 < positionFlagYE) {
                            inOriginalPosition = true
                        }
                    }
                    recordKeyDown = 0
                    invalidate()
                }
                MotionEvent.ACTION_CANCEL -> {
                    // Only resets the cell capture; inOriginalPosition stays false, so no key
                    // fires.
                    recordKeyDown = 0
                }
                else -> {
                }
            }
        } ?: return true

        // A null event already returned true through the elvis above; otherwise the base View
        // supplies the result.
        return super.onTouchEvent(event)
    }

    /**
     * Callbacks for the two keys that act outside the expression; both receive the touch point in
     * view coordinates.
     */
    interface OnViewClicked {
        fun onFinishClicked(x: Float, y: Float)
        fun onAgainClicked(x: Float, y: Float)
    }
}
